/*
 * Inflates the dialpad layout into itself in its only constructor, so the child views exist as
 * soon as the object does. Without a (Context, AttributeSet) constructor it can only be created in
 * code, not inflated from XML.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import belvenex.rocketdial.trail.R;

/**
 * The dial pad of style 0: holds the views of the dialpad layout (dial bar, keys, call and
 * delete), which the DialPad looks up by id.
 */
public class DialpadLayout extends LinearLayout {

	public DialpadLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialpad, this);
	}
}
