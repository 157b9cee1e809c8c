/*
 * Runs the outgoing listener's markAsContacted for one dialled number on an AsyncTask worker
 * thread, with no result sent back.
 */
package belvenex.rocketdial.listenerservice;

import android.os.AsyncTask;

/**
 * Looks up the dialled number off the receiver's thread and marks its contact as contacted.
 */
@SuppressWarnings("deprecation")
public class OutgoingLookupTask extends AsyncTask<Void, Void, Void> {

	private final Listener_Outgoing listener;
	private final String number;

	public OutgoingLookupTask(Listener_Outgoing listener, String number) {
		this.listener = listener;
		this.number = number;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Nothing is returned and no onPostExecute runs afterwards.
		listener.markAsContacted(number);
		return null;
	}
}
