/*
 * Called by SlidingTab from its touch handling, at most once per drag.
 */
package belvenex.rocketdial.pro.ComonUtils;

/** Told when a handle of a SlidingTab is dragged past its target: 1 the left, 2 the right. */
public interface TabTriggerListener {
	void onTrigger(int whichHandle);
}
