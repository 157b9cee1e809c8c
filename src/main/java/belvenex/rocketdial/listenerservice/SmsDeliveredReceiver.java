/*
 * Shows a toast for an SMS delivery report broadcast, chosen by the result code: RESULT_OK gives
 * "SMS delivered" and RESULT_CANCELED gives "SMS not delivered". Any other code shows nothing. The
 * toast uses the base context of the CallerID_orig it was built with.
 */
package belvenex.rocketdial.listenerservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import belvenex.rocketdial.pro.Logger;

public class SmsDeliveredReceiver extends BroadcastReceiver
{
	final CallerID_orig activity;
	
	public SmsDeliveredReceiver(CallerID_orig activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
			Logger.log("CallerID", "mServiceReceiver onReceive called ,intent = "+intent.toString());
		try {
	         // The result code is the one set by whoever sent this broadcast, not anything carried
	         // in the intent extras.
	         switch (getResultCode()) {
	            case Activity.RESULT_OK:
	            	Toast.makeText(activity.getBaseContext(), "SMS delivered",
	                 		Toast.LENGTH_SHORT).show();
	               break;
	            case Activity.RESULT_CANCELED:
	           	 Toast.makeText(activity.getBaseContext(), "SMS not delivered",
	                 		Toast.LENGTH_SHORT).show();
	               break;
	         }
		}
		catch(Exception e)
		{
		// An exception while showing the toast is logged and the report is dropped.
		Logger.log("CallerID", e);
		}
    }
    
}
