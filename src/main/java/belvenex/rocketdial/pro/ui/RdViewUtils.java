/*
 * Static pass-throughs to View; postInvalidate, unlike invalidate, may be called off the UI
 * thread.
 */
package belvenex.rocketdial.pro.ui;

import android.view.View;

/** View helpers of the list components. */
public class RdViewUtils {

	public static void requestLayout(View view) {
		view.requestLayout();
	}

	public static void postInvalidate(View view) {
		view.postInvalidate();
	}
}
