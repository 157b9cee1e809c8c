/*
 * Routes the dial bar's touches to a given gesture detector while AppSettings.gesturesEnabled is
 * set.
 */
package belvenex.rocketdial.pro;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import belvenex.rocketdial.pro.data.AppSettings;

/**
 * Feeds the dial bar's touches to its gesture detector while gestures are on.
 */
class DialBarTouchListener implements View.OnTouchListener {

    private final DialPad dialPad;

    private final GestureDetector gestureDetector;

    DialBarTouchListener(DialPad dialPad, GestureDetector gestureDetector) {
        this.dialPad = dialPad;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!AppSettings.gesturesEnabled) {
            // With gestures off, returning false leaves the event to the bar's normal handling.
            return false;
        }
        gestureDetector.onTouchEvent(event);
        // Returns true whatever the detector did, so the bar consumes every touch while gestures
        // are on.
        return true;
    }
}
