/*
 * LinearLayout subclass with the two standard constructors, so it can be created in code or
 * inflated from XML; it adds no behaviour of its own.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The caller ID screen's bottom bar: a message and the speaker, mute, call back and SMS keys. */
public class CallerIDBottomMenu extends LinearLayout {

	public CallerIDBottomMenu(Context context) {
		super(context);
	}

	public CallerIDBottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
