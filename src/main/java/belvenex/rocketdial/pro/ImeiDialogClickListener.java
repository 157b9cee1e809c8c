/*
 * Dismisses the dialog it was clicked in, whichever button was pressed.
 */
package belvenex.rocketdial.pro;

import android.content.DialogInterface;

/**
 * The OK button of the device id (*#06#) dialog: closes it.
 */
class ImeiDialogClickListener implements DialogInterface.OnClickListener {

    private final DialPad dialPad;

    ImeiDialogClickListener(DialPad dialPad) {
        this.dialPad = dialPad;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
