/*
 * Starts the pad's lookup after each edit of the dial bar text; afterTextChanged is the only
 * callback that acts, and the other two are empty.
 */
package belvenex.rocketdial.pro;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the dial bar: each change of its text starts the pad's contact lookup.
 */
class NumberTextWatcher implements TextWatcher {

    private final DialPad dialPad;

    NumberTextWatcher(DialPad dialPad) {
        this.dialPad = dialPad;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called for every edit, including deletes and programmatic changes to the text.
        dialPad.onPhoneNumberChanged(false);
    }
}
