/*
 * Runs filterContacts and then lookupContact off the main thread, checking the cancelled flag
 * before each step so that a replaced lookup stops early. Only onPostExecute writes currentRecord
 * and calls the callback, on the main thread. Of the parameters, only params[0] is read here.
 */
package belvenex.rocketdial.pro;

import android.os.AsyncTask;

import belvenex.rocketdial.pro.data.ContactRecord;

/**
 * One contact lookup of the dial pad, started for each change of its number with
 * execute(number, "true"|"false"). In the background it searches the pad's contacts for the
 * number (filling the pad's filterResults) and picks the best match; back on the main thread,
 * unless a newer lookup has cancelled it, it stores that match as the pad's currentRecord and
 * hands the results to the pad's callback.
 */
public class LookupTask extends AsyncTask<String, Void, ContactRecord> {

    private final DialPad dialPad;

    /** Set when a newer lookup replaces this one: its result is then dropped. */
    public volatile boolean cancelled;

    /** A lookup that runs on this one's behalf, cancelled along with it; none is started here. */
    public LookupTask subTask;

    public LookupTask(DialPad dialPad) {
        this.dialPad = dialPad;
    }

    @Override
    protected ContactRecord doInBackground(String... params) {
        try {
            String number = params[0];

            // Checked before each step because the main thread may set cancelled while this runs;
            // volatile makes that write visible here.
            if (!cancelled) {
                dialPad.filterContacts(number, false, true, null);
            }
            if (!cancelled) {
                return dialPad.lookupContact(number);
            }
        } catch (Exception e) {
            Logger.error("RocketDial.LookupTask", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ContactRecord record) {
        // A cancelled task leaves the pad untouched, so an older lookup that finishes late cannot
        // overwrite a newer one's result.
        if (cancelled) {
            return;
        }
        try {
            dialPad.currentRecord = record;

            // With no callback set yet, only currentRecord is updated.
            if (dialPad.callback != null) {
                dialPad.callback.onContactsFound(dialPad.filterResults);
            }
        } catch (Exception e) {
            Logger.error("RocketDial.LookupTask", e);
        }
    }
}
