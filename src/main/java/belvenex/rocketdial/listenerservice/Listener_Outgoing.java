/*
 * Handles new outgoing call broadcasts and a missed-call alarm action. For an outgoing call it
 * marks the shared Listener_AllCall_ExceptOutgoing.callingType as 2. If call confirmation is on,
 * it cancels the dial by clearing the ordered broadcast's result data and opens CallConfirm with
 * the number. When that confirmed call is dialled again, CallConfirm.alreadyConfirmed lets it
 * through once. A call that is not cancelled starts an OutgoingLookupTask and sends COMMAND 4 to
 * the "custom.action.AreaCodeService" service. The alarm action sends COMMAND 13 with no number.
 */
package belvenex.rocketdial.listenerservice;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import belvenex.rocketdial.pro.DebugLog;

public class Listener_Outgoing extends BroadcastReceiver {
	/**
	 * Written only to 99 here and logged; nothing in this class reads it to choose a branch.
	 */
	private static int callState;
	public static int callingType=0;		//define which direction is the call
	Context context;

	// Marks the contact that owns this number as contacted
	void markAsContacted(String number) {
		// Looks the number up through the PhoneLookup filter URI and marks only the first matching
		// contact; no rows means nothing is marked.
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			ContentResolver resolver = this.context.getContentResolver();
			cursor = resolver.query(uri, new String[]{"_id"}, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					ContactsContract.Contacts.markAsContacted(resolver, cursor.getInt(cursor.getColumnIndex("_id")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			// Closes the cursor when the query succeeded but a later step threw.
			if (cursor != null) {
				cursor.close();
			}
			DebugLog.logException("RocketDial.LISTENER", e);
		}
	}

	/**
	 * AreaCodeService is initialized first on every broadcast, because the flags read below
	 * (callConfirmEnabled, showContactPhoto) are its statics.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			this.context=context;
			DebugLog.log("RocketDial.LISTENER", "======onReceive=========");
			AreaCodeService.initialize(this.context);	//when this context is available
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// Set before any branch, so an off-hook broadcast that follows sends CALLING_TYPE
				// 2 even when the dial is cancelled for confirmation.
				Listener_AllCall_ExceptOutgoing.callingType=2;		//outgoingcall
				DebugLog.log("RocketDial.LISTENER", "ACTION_NEW_OUTGOING_CALL: old mState = "+callState);
				callState=99;
				// Stays true unless the confirmation screen is started, or fails to start; while
				// true, the lookup and COMMAND 4 run below.
				boolean bInterceptConncetionProgress=true;
				if(AreaCodeService.callConfirmEnabled){
					DebugLog.log("RocketDial.LISTENER", "alreadycalled = false"+"    CallConfirm.balreadyconfirmed = "+CallConfirm.alreadyConfirmed);
					// True means this broadcast is the dial the user just confirmed: the flag is
					// consumed so the next call is asked about again, and the call proceeds to
					// COMMAND 4.
					if(CallConfirm.alreadyConfirmed==true){
						CallConfirm.alreadyConfirmed=false;
					}else{
						String originalUri=intent.getStringExtra("android.phone.extra.ORIGINAL_URI");
						String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
						// With no number, no confirmation is shown and the flow falls through to
						// COMMAND 4 with a null number.
						if(phoneNumber!=null){
							// Codes starting with '*' or '#' and emergency numbers return at once,
							// so neither the lookup, COMMAND 4 nor the final log runs for them.
							if (phoneNumber.startsWith("*") || phoneNumber.startsWith("#") || (PhoneNumberUtils.isEmergencyNumber(phoneNumber))) {
								DebugLog.log("RocketDial.LISTENER", "Got USSD Number or EmergencyNumber , allows");
								return;
							}else{
								DebugLog.log("RocketDial.LISTENER", "On litener , Valid Phone Number :"+phoneNumber );
								// Clearing the result data of the ordered NEW_OUTGOING_CALL
								// broadcast cancels this dial; CallConfirm is then started to ask
								// the user.
								setResultData(null);
								try {
									Intent i = new Intent(this.context, CallConfirm.class);
									// FLAG_ACTIVITY_NEW_TASK is required to start an activity from
									// a receiver's context.
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Bundle bundle = new Bundle();
									bundle.putString("CONTACT_PHONENUMBER", phoneNumber);
									bundle.putString("CONTACT_CALL_ORIGNAL_URI", originalUri);
									bundle.putBoolean("CALLCONFIRM_SHOW_CONTACTPHOTO", AreaCodeService.showContactPhoto);
									i.putExtras(bundle);
									this.context.startActivity(i);
									bInterceptConncetionProgress=false;
								}catch(Exception e){
									DebugLog.logException("RocketDial.LISTENER",e);
									// A failed launch also skips COMMAND 4, so the dial stays
									// cancelled with nothing sent to the service.
									bInterceptConncetionProgress=false;
								}
							}
						}
					}
				}
				if(bInterceptConncetionProgress){
					try {
						Listener_AllCall_ExceptOutgoing.callingType=2;
						//do a contacts lookup immediately
						String currentPhoneNumber=intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
						// The lookup starts before the service command is sent, using the number
						// from the broadcast.
						new OutgoingLookupTask(this, currentPhoneNumber).execute();
						Intent i = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("COMMAND", 4);
						bundle.putString("CONTACT_PHONENUMBER", currentPhoneNumber);
						i.putExtras(bundle);
						i.setAction("custom.action.AreaCodeService");
						this.context.startService(i);
					}catch(Exception e){
						DebugLog.logException("RocketDial.LISTENER",e);
					}
				}
			}else if(intent.getAction().equals("com.rocketdial.pro.missedcallalarm")){
				try{
					Intent i = new Intent();
					Bundle bundle = new Bundle();
					// The alarm command carries no number or calling type.
					bundle.putInt("COMMAND", 13);
					i.putExtras(bundle);
					i.setAction("custom.action.AreaCodeService");
					context.startService(i);
				}catch(Exception e){
					DebugLog.logException("RocketDial.LISTENER",e);
				}
			}
			DebugLog.log("RocketDial.LISTENER", "After Change: Current mState = "+callState);
		}catch(Exception e){
			DebugLog.logException("RocketDial.LISTENER",e);
		}
	}
}
