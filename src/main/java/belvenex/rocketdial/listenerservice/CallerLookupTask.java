/*
 * Runs the receiver's markAsContacted for one number on an AsyncTask worker thread, and hands
 * nothing back to the main thread.
 */
package belvenex.rocketdial.listenerservice;

import android.os.AsyncTask;

/**
 * Looks the caller's number up off the main thread and marks its contact as contacted, through
 * the receiver that started it.
 */
public class CallerLookupTask extends AsyncTask<Void, Void, Void> {

	private final Listener_AllCall_ExceptOutgoing receiver;
	private final String number;

	public CallerLookupTask(Listener_AllCall_ExceptOutgoing receiver, String number) {
		this.receiver = receiver;
		this.number = number;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// No onPostExecute is overridden, so nothing runs on the main thread after the lookup.
		receiver.markAsContacted(number);
		return null;
	}
}
