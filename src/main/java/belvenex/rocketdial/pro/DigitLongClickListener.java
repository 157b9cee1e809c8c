/*
 * Handles long presses on the pad. Delete clears the number, the '0' key appends '+', and keys 1
 * to 9 dial their speed-dial slot. Other buttons, and failures, return false.
 */
package belvenex.rocketdial.pro;

import android.view.View;

import belvenex.rocketdial.trail.R;

/**
 * Long presses on the dial pad: a digit from 1 to 9 dials its speed-dial slot, '0' types '+' and
 * the delete key clears the number.
 */
class DigitLongClickListener implements View.OnLongClickListener {

    private final DialPad dialPad;

    DigitLongClickListener(DialPad dialPad) {
        this.dialPad = dialPad;
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            int id = v.getId();

            if (id == R.id.button15) {
                dialPad.clearPhoneNumber();
                return true;
            }

            if (id == R.id.button11) {
                dialPad.phoneNumberBuffer.append('+');
                dialPad.refreshDialBar();
                return true;
            }

            int key = DigitClickListener.keyOf(id);

            // keyOf gives 0 to 8 for button1 to button9, so the slot is key + 1. Indices 9 to 11
            // ('*', '0', '#') are left out here.
            if (key >= 0 && key < 9) {
                dialPad.dialSpeedDial(key + 1);
                return true;
            }
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
        return false;
    }
}
