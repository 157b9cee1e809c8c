/*
 * Inherits everything, so a tap on the command list shows the same description-or-label toast.
 */
package belvenex.rocketdial.pro;

/** Help's command list: the same toast as AlphabetClickListener. */
public class CommandClickListener extends AlphabetClickListener {

	public CommandClickListener(Help help) {
		super(help);
	}
}
