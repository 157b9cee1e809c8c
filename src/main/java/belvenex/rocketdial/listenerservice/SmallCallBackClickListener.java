/*
 * Adds nothing to CallBackClickListener, so a click clears the pending call, dials and closes the
 * screen in the same way.
 */
package belvenex.rocketdial.listenerservice;

/** Small missed-call window: the same call back as the full screen's. */
public class SmallCallBackClickListener extends CallBackClickListener {

	public SmallCallBackClickListener(CallerID_MissedCall activity) {
		super(activity);
	}
}
