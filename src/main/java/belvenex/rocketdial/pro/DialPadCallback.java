/*
 * Implemented by the screen hosting a DialPad; LookupTask calls it from onPostExecute with the
 * pad's result list.
 */
package belvenex.rocketdial.pro;

import java.util.ArrayList;

/**
 * Receives the contacts that a DialPad lookup found (the pad's filterResults), on the main
 * thread.
 */
public interface DialPadCallback {

    void onContactsFound(ArrayList results);
}
