/*
 * Two no-argument callbacks that the holding screen must both implement; neither returns a value.
 */
package belvenex.rocketdial.pro.ui;

/**
 * The screen that holds a DialPad, told when the pad's number is cleared and when the pad is
 * flung away.
 */
public interface DialPadController {

	void onNumberCleared();

	void onDismiss();
}
