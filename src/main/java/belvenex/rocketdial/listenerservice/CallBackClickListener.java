/*
 * Handles the call-back click on the missed-call screen: it clears the pending missed call, dials
 * the number stored in CallerID_MissedCall, and closes the screen through
 * IgnoreClickListener.close.
 */
package belvenex.rocketdial.listenerservice;

import android.view.View;

import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.Logger;

/**
 * Full-screen missed call: calls the number back and closes the screen. The call is then no
 * longer pending for the missed-call alarm.
 */
public class CallBackClickListener implements View.OnClickListener {

	private final CallerID_MissedCall activity;

	public CallBackClickListener(CallerID_MissedCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// The field is cleared before dialling, so even a failed dial stops the alarm from
			// reopening the screen.
			AreaCodeService.pendingMissedCall = null;
			Common.dial(activity, CallerID_MissedCall.contactPhoneNumber);
		} catch (Exception e) {
			Logger.logException("CallerID_MissedCall", e);
		}
		// This runs outside the try, so the screen closes even when dialling threw.
		IgnoreClickListener.close(activity);
	}
}
