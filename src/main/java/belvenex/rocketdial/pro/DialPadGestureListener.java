/*
 * Turns a long downward fling on the pad into DialPad.notifyDismiss; the dial bar's listener
 * extends this class.
 */
package belvenex.rocketdial.pro;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the dial pad: a fling down longer than DialPad.gestureThreshold dismisses the pad.
 */
class DialPadGestureListener extends GestureDetector.SimpleOnGestureListener {

    final DialPad dialPad;

    DialPadGestureListener(DialPad dialPad) {
        this.dialPad = dialPad;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector reports a fling only if onDown claimed the gesture, so this must return
        // true.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // e1 is checked because it may be null. Only the vertical distance is compared, not
            // the speed or the sideways travel.
            if (e1 != null && e2.getY() - e1.getY() > DialPad.gestureThreshold) {
                dialPad.notifyDismiss();
                return true;
            }
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
        return false;
    }
}
