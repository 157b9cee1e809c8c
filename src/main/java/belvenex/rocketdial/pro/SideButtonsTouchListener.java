/*
 * Consumes every touch on the view it is attached to, and keeps the dial pad it is built with.
 */
package belvenex.rocketdial.pro;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the touches that fall between the side buttons, so that the whole gesture passes
 * through the pad's onInterceptTouchEvent and its gesture detector sees a fling made there.
 */
class SideButtonsTouchListener implements View.OnTouchListener {

    private final DialPad dialPad;

    SideButtonsTouchListener(DialPad dialPad) {
        this.dialPad = dialPad;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for ACTION_DOWN makes this view the target of the rest of the gesture, so
        // its moves and the final up event come here as well.
        return true;
    }
}
