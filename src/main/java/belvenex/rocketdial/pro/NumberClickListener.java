/*
 * Reuses AlphabetClickListener's behaviour for Help's number list, unchanged.
 */
package belvenex.rocketdial.pro;

/** Help's number list: the same toast as AlphabetClickListener. */
public class NumberClickListener extends AlphabetClickListener {

	public NumberClickListener(Help help) {
		super(help);
	}
}
