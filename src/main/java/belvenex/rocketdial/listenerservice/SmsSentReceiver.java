/*
 * Shows a toast for the send result of an SMS, built from the sendtextmessage text and the success
 * or failed text of CallerID_orig.resources joined by two spaces. RESULT_OK shows success, while
 * generic failure, radio off and null PDU all show failed. Any other result code shows nothing.
 * The toast's context is the CallerID_orig's activity field.
 */
package belvenex.rocketdial.listenerservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.trail.R;

public class SmsSentReceiver extends BroadcastReceiver {

	final CallerID_orig activity;
	public SmsSentReceiver(CallerID_orig activity) {
		super();
		this.activity = activity;
	}
	@Override
    public void onReceive(Context context, Intent intent) {
		// The data URI is only logged and plays no part in choosing the toast.
		Uri dataUri = intent.getData();
		Logger.log("CallerID","~~~~~~~~~~mServiceReceiver onReceive called ,intent = "+ intent.toString() + "uri = "+dataUri);
		try {

         // The result code comes from the broadcast's sender; the intent extras are not read.
         switch (getResultCode())
         {
            case Activity.RESULT_OK:
            
            	Toast.makeText(activity.activity, 
                        CallerID_orig.resources.getString(R.string.sendtextmessage)+"  "+CallerID_orig.resources.getString(R.string.success), 
                        Toast.LENGTH_SHORT).show();

               break;
            // Generic failure, radio off and null PDU give the same failed toast; codes that are
            // not listed, such as no service, fall through without one.
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  
            	Toast.makeText(activity.activity, 
            			CallerID_orig.resources.getString(R.string.sendtextmessage)+"  "+CallerID_orig.resources.getString(R.string.failed), 
                        Toast.LENGTH_SHORT).show();
                        
               break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            	Toast.makeText(activity.activity, 
            			CallerID_orig.resources.getString(R.string.sendtextmessage)+"  "+CallerID_orig.resources.getString(R.string.failed), 
                        Toast.LENGTH_SHORT).show();

               break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
            	Toast.makeText(activity.activity, 
            			CallerID_orig.resources.getString(R.string.sendtextmessage)+"  "+CallerID_orig.resources.getString(R.string.failed), 
                        Toast.LENGTH_SHORT).show();

               break;
         }
		}
		catch(Exception e){
		// Any exception, including one raised while building the text, is logged and the toast is
		// skipped.
		Logger.log("CallerID", e);
		}
    }
}
