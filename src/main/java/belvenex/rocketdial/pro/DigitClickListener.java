/*
 * Handles taps on the dial pad's buttons. It edits the pad's phoneNumberBuffer and asks the pad to
 * refresh its bar, or calls pad actions for the call, message and add-contact buttons. The three
 * arrays share one index: BUTTONS[i] types KEYS.charAt(i) and plays TONES[i], so their orders must
 * stay aligned. DigitLongClickListener also uses keyOf.
 */
package belvenex.rocketdial.pro;

import android.media.ToneGenerator;
import android.view.View;

import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.trail.R;

/**
 * The dial pad's keys: button1 to button9 type 1 to 9, button10 '*', button11 '0' and button12
 * '#' (with a key tone and a vibration); button14 calls, button15 deletes the last character,
 * button16 writes a message to the number and button17 adds it to the contacts.
 */
class DigitClickListener implements View.OnClickListener {

    /**
     * Index 9 is '*', 10 is '0' and 11 is '#', matching button10 to button12.
     */
    static final String KEYS = "123456789*0#";

    static final int[] BUTTONS = {
            R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
            R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12
    };

    /**
     * In KEYS order, '*' plays TONE_DTMF_S and '#' plays TONE_DTMF_P.
     */
    private static final int[] TONES = {
            ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
            ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9,
            ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_P
    };

    private final DialPad dialPad;

    DigitClickListener(DialPad dialPad) {
        this.dialPad = dialPad;
    }

    /** The index in KEYS of a key button's id, or -1 for the other buttons. */
    static int keyOf(int viewId) {
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == viewId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // This is the pad's own buffer, so the edits below change the pad's number directly.
            StringBuffer number = dialPad.phoneNumberBuffer;

            if (id == R.id.button14) {
                dialPad.callNumber();
            } else if (id == R.id.button15) {
                // Deleting from an empty number does nothing and skips the refresh.
                if (number.length() > 0) {
                    number.deleteCharAt(number.length() - 1);
                    dialPad.refreshDialBar();
                }
            } else if (id == R.id.button16) {
                Common.performAction(dialPad.context, number.toString(), 2, null);
            } else if (id == R.id.button17) {
                dialPad.addContactFromNumber();
            } else {
                int key = keyOf(id);

                // Example: button11 is index 10, so it appends '0' and plays TONE_DTMF_0. Ids not
                // in BUTTONS give -1 and are ignored.
                if (key >= 0) {
                    number.append(KEYS.charAt(key));
                    dialPad.playTone(TONES[key]);
                    dialPad.vibrate();
                    // The refresh comes after the append, so the bar shows the new character.
                    dialPad.refreshDialBar();
                }
            }
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
    }
}
