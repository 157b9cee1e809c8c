/*
 * Extends the pad's gesture handling for the dial bar. It keeps the inherited fling-down dismissal
 * and adds a double tap that opens the number's actions. An exception in that action is logged,
 * and the tap still counts as handled.
 */
package belvenex.rocketdial.pro;

import android.view.MotionEvent;

/**
 * Gestures on the dial bar: a fling down dismisses the pad, as on the pad, and a double tap
 * offers the actions for the number.
 */
class DialBarGestureListener extends DialPadGestureListener {

    DialBarGestureListener(DialPad dialPad) {
        super(dialPad);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        try {
            dialPad.openNumberAction();
        } catch (Exception ex) {
            Logger.error("RocketDial.DialPad", ex);
        }
        return true;
    }
}
