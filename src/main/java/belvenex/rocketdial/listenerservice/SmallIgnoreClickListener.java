/*
 * Adds nothing to IgnoreClickListener, so a click clears the pending call and closes the screen.
 */
package belvenex.rocketdial.listenerservice;

/** Small missed-call window: the same ignore as the full screen's. */
public class SmallIgnoreClickListener extends IgnoreClickListener {

	public SmallIgnoreClickListener(CallerID_MissedCall activity) {
		super(activity);
	}
}
