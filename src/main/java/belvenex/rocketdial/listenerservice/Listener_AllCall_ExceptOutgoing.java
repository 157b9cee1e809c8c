/*
 * Turns phone-state broadcasts into commands for the service reached through the action
 * "custom.action.AreaCodeService". Each command carries the caller's number under
 * CONTACT_PHONENUMBER. The current call state is read from TelephonyManager: ringing sends COMMAND
 * 5, off-hook sends COMMAND 2 and also starts a CallerLookupTask, and idle sends COMMAND 3. The
 * static callingType is shared with Listener_Outgoing, which sets it to 2 before an outgoing call,
 * while ringing sets it to 1. The value in effect when the call goes off-hook is sent as
 * CALLING_TYPE. The static callState persists between broadcasts so that a repeated idle broadcast
 * is ignored.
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
import android.telephony.TelephonyManager;

import belvenex.rocketdial.pro.DebugLog;

public class Listener_AllCall_ExceptOutgoing extends BroadcastReceiver {
	/**
	 * Static so the last state survives across onReceive calls, even when each broadcast gets a
	 * fresh receiver instance. It starts at 0, which is the value of CALL_STATE_IDLE, so an idle
	 * broadcast that arrives before any other state is ignored.
	 */
	private static int callState;
	/**
	 * Values seen in this code: 0 before any call, 1 once this receiver sees ringing, and 2 when
	 * Listener_Outgoing sees a new outgoing call. It is never reset to 0 here.
	 */
	public static int callingType=0;		//define which direction is the call
	/**
	 * Set at the start of each onReceive; markAsContacted reads it, so it only works after
	 * onReceive has stored a context.
	 */
	Context context;
	private String phoneNumber;

	// Marks the contact that owns this number as contacted
	void markAsContacted(String number) {
		// Looks the number up through the PhoneLookup filter URI and marks the first matching
		// contact's _id; if several contacts share the number, only the first row is marked.
		Cursor cursor = null;
		try {
			// Uri.encode keeps characters such as '+' or '#' in the number from being read as URI
			// syntax.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			ContentResolver resolver = this.context.getContentResolver();
			cursor = resolver.query(uri, new String[]{"_id"}, null, null, null);
			if (cursor != null) {
				// Zero rows means no contact owns the number, and nothing is marked.
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					ContactsContract.Contacts.markAsContacted(resolver, cursor.getInt(cursor.getColumnIndex("_id")));
				}
				cursor.close();
			}
		} catch (Exception e) {
			// On a failure after the query, the cursor is closed here because the normal close
			// above was skipped.
			if (cursor != null) {
				cursor.close();
			}
			DebugLog.logException("RocketDial.Listener_AllCall_ExceptOutgoing", e);
		}
	}

	/**
	 * Any exception, including a null action on the intent, ends in the outermost catch and is
	 * only logged, so a broadcast never crashes the receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			this.context=context;
			DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing", "======onReceive=========");
			if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing", "READPHONESTATE: old mState = "+callState);
				TelephonyManager telManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
				DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing", "======DoPhoneStateChange=========");
				// The state comes from TelephonyManager rather than from the intent, so the branch
				// reflects the phone's state at the moment this broadcast is handled.
				switch (telManager.getCallState()) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
					try {
						callState = TelephonyManager.CALL_STATE_OFFHOOK;
						DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing", "TelephonyManager.CALL_STATE_OFFHOOK :  connected");
						// Snapshot of the direction: 1 if ringing came first, 2 if
						// Listener_Outgoing marked an outgoing call, 0 if neither has happened
						// since the process started.
						int currentCallingType=callingType;
						try{
							// For a call that was not rung in, this extra may be absent, and null
							// is then passed on as the number.
							phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
							
							//do a contacts lookup immediately
							new CallerLookupTask(this, phoneNumber).execute();
							
							DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing", "doPhoneStateOFFHOOK, get phone number = " + phoneNumber);
							Intent AreaCodeIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("COMMAND", 2);
							bundle.putString("CONTACT_PHONENUMBER", phoneNumber);
							bundle.putInt("CALLING_TYPE", currentCallingType);
							AreaCodeIntent.putExtras(bundle);
							AreaCodeIntent.setAction("custom.action.AreaCodeService");
							this.context.startService(AreaCodeIntent);
						}catch(Exception e){
							DebugLog.logException("RocketDial.Listener_AllCall_ExceptOutgoing",e);
						}
					} catch (Exception e) {
						DebugLog.logException("RocketDial.Listener_AllCall_ExceptOutgoing",e);
					}
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					try{
						// A second idle broadcast in a row is dropped; this break leaves the
						// switch, not only the if.
						if (callState == TelephonyManager.CALL_STATE_IDLE) {
							DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing","Already in IDLE State , Ignore this one ");
							break;
						}
						callState = TelephonyManager.CALL_STATE_IDLE;
						DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing","TelephonyManager.CALL_STATE_IDLE:  This is the end of the Call");
						try {
							phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
							DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing", "doPhoneState_End : Get incoming_number = " + phoneNumber);
							Intent AreaCodeIntent = new Intent();
							Bundle bundle = new Bundle();
							// The end-of-call command carries only the number, without
							// CALLING_TYPE.
							bundle.putInt("COMMAND", 3);
							bundle.putString("CONTACT_PHONENUMBER", phoneNumber);
							AreaCodeIntent.putExtras(bundle);
							AreaCodeIntent.setAction("custom.action.AreaCodeService");
							this.context.startService(AreaCodeIntent);
						} catch (Exception e) {
							DebugLog.logException("RocketDial.Listener_AllCall_ExceptOutgoing",e);
						}
					}catch(Exception e){
						DebugLog.logException("RocketDial.Listener_AllCall_ExceptOutgoing",e);
					}
					break;
					
				case TelephonyManager.CALL_STATE_RINGING:
					try{
						// Set before the snapshot below, so a ringing command always sends
						// CALLING_TYPE 1.
						callingType=1;
						callState = TelephonyManager.CALL_STATE_RINGING;
						DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing","TelephonyManager.CALL_STATE_RINGING");
						int currentCallingType=callingType;
						try {
							phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
							Intent AreaCodeIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("COMMAND", 5);
							bundle.putString("CONTACT_PHONENUMBER", phoneNumber);
							bundle.putInt("CALLING_TYPE", currentCallingType);
							AreaCodeIntent.putExtras(bundle);
							AreaCodeIntent.setAction("custom.action.AreaCodeService");
							this.context.startService(AreaCodeIntent);
						} catch (Exception e) {
							DebugLog.logException("RocketDial.Listener_AllCall_ExceptOutgoing",e);
						}
					}catch(Exception e){
						DebugLog.logException("RocketDial.Listener_AllCall_ExceptOutgoing",e);
					}
					break;
				}
			}
			// Logged for every broadcast, including ones whose action is not PHONE_STATE.
			DebugLog.log("RocketDial.Listener_AllCall_ExceptOutgoing", "After Change: Current mState = "+callState);
		}catch(Exception e){
			DebugLog.logException("RocketDial.Listener_AllCall_ExceptOutgoing",e);
		}
	}
}
