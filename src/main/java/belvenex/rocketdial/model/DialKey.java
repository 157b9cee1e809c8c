/*
 * Value holder for one Help row; AlphabetClickListener shows the label when descriptionResId is 0.
 */
package belvenex.rocketdial.model;

/**
 * One key of the Help lists: its label, its picture, and the string id of its description
 * (0 when it has none).
 */
public class DialKey {

	public String label;
	public int drawableResId;
	public int descriptionResId;

	public DialKey(String label, int drawableResId, int descriptionResId) {
		this.label = label;
		this.drawableResId = drawableResId;
		this.descriptionResId = descriptionResId;
	}
}
