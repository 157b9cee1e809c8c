/*
 * Counts down in one-second steps on a main-thread Handler. onCreate shows the starting value and
 * posts the first tick. Each tick lowers secondsLeft and either posts the next tick or dials and
 * finishes. Back or destruction removes the pending tick, so no call is placed.
 */
package belvenex.rocketdial.listenerservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.trail.R;

/**
 * Counts CALLBACK_DELAY seconds down, then calls CALLBACK_NUMBER; Back cancels the call.
 */
public class CallBack extends Activity {

	private static final String TAG = "CallBack";

	/**
	 * The Handler is created with the activity on the main thread, so the ticks run there and may
	 * update the views.
	 */
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		public void run() {
			countDown();
		}
	};
	private String number;
	private int secondsLeft;
	private TextView countdownView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.callback);
			number = getIntent().getStringExtra("CALLBACK_NUMBER");
			// Defaults to 3 when the extra is missing.
			secondsLeft = getIntent().getIntExtra("CALLBACK_DELAY", 3);
			((TextView) findViewById(R.id.callback_number)).setText(Common.formatNumber(number, true, true));
			countdownView = (TextView) findViewById(R.id.callback_countdown);
			countdownView.setText(getString(R.string.callback_countdown, secondsLeft));
			handler.postDelayed(tick, 1000);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	private void countDown() {
		// For example, starting from 3 the screen shows 2 after one second and 1 after two
		// seconds, and the call is placed at the third tick, when the count reaches 0.
		secondsLeft--;
		// A delay of 0 or less dials at the very first tick, one second after the screen opens.
		if (secondsLeft > 0) {
			countdownView.setText(getString(R.string.callback_countdown, secondsLeft));
			handler.postDelayed(tick, 1000);
		} else {
			Common.dial(this, number);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The tick is removed before the screen closes, so a tick that is already queued cannot
		// dial after the cancel.
		handler.removeCallbacks(tick);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// This also covers leaving the screen by any route other than Back.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
