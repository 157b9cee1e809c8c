/*
 * Handles the ignore click on the missed-call screen. Its static close is also used by the
 * call-back and view-contact listeners to end the screen.
 */
package belvenex.rocketdial.listenerservice;

import android.view.View;

import belvenex.rocketdial.pro.Logger;

/**
 * Full-screen missed call: closes the screen; the call is then no longer pending for the
 * missed-call alarm.
 */
public class IgnoreClickListener implements View.OnClickListener {

	private final CallerID_MissedCall activity;

	public IgnoreClickListener(CallerID_MissedCall activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Clearing the field first means the next alarm command finds null and stops reopening the
		// screen.
		AreaCodeService.pendingMissedCall = null;
		close(activity);
	}

	/** Closes the missed-call screen and clears the service's reference to it. */
	static void close(CallerID_MissedCall activity) {
		try {
			// The service's reference is dropped before finish, so it is gone even if finish
			// throws.
			AreaCodeService.missedCallActivity = null;
			activity.finish();
		} catch (Exception e) {
			Logger.logException("CallerID_MissedCall", e);
		}
	}
}
