/*
 * One callback that carries only the row's position, not the row's new state.
 */
package belvenex.rocketdial.pro.ui;

/** Told of each row of a MultiChoiceSelectionView whose choice is flipped. */
public interface MultiChoiceSelectionItemClickListener {

	void onItemClick(int position);
}
