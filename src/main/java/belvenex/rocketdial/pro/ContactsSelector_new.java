/*
 * Lets the user pick contacts through a ContactSelectionFragment. onCreate reads the intent
 * action, finishing with RESULT_CANCELED when it is missing or not recognised, and adds the
 * fragment in mode 0 for a single pick or 1 for multi-select. It then applies the saved list
 * language and loads contacts on a worker HandlerThread. The main-looper handler hands the loaded
 * contacts to the fragment through refreshContacts and closes the progress dialog. The contacts,
 * pickMode, fragment and uiHandler are static, so each new instance replaces them, and the
 * contacts from an earlier load stay visible to the next one.
 */
package belvenex.rocketdial.pro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import belvenex.rocketdial.pro.ComonUtils.LocaleResources;
import belvenex.rocketdial.pro.fragments.ContactSelectionFragment;
import belvenex.rocketdial.pro.data.ContactLoader;
import belvenex.rocketdial.trail.R;

import java.util.ArrayList;

public class ContactsSelector_new extends FragmentActivity{
	ProgressDialog progressDialog;
	private ContactsSelector_new activity;
	/**
	 * Static: still holds the previous instance's load when a new one starts, and null before the
	 * first load.
	 */
	private static ArrayList contacts;
	private static boolean pickMode;
	
	private ContactLoader contactLoader;
	private HandlerThread workerThread;
	private Handler workerHandler;
	private static Handler uiHandler;
	
	/**
	 * Replaced in every onCreate, so updateFragmentContacts always feeds the newest activity's
	 * fragment.
	 */
	private static ContactSelectionFragment fragment;
	public static FragmentManager fragmentManager;

	private boolean launchedByIntent=false;
	public final static String MESSAGE_CONTACTS_LOADED = "MESSAGE_CONTACTS_LOADED";

	private static LocaleResources localeResources;
	private SharedPreferences prefs;
	private String languageSetting;
	private Context appContext;

	/**
	 * Requires onCreate to have created the fragment; it is called from FragmentMessageCallback on
	 * the UI thread.
	 */
	protected static void updateFragmentContacts(){
		fragment.refreshContacts(contacts);
	}
	
	protected final void loadContacts(boolean forceLoadContacts) {
		try{
			DebugLog.log("ContactsSelector", "LoadContactsAndGroups");
			ArrayList items_rawlist = contactLoader.queryAllContacts(this.activity);
			contacts = contactLoader.buildContactItems(items_rawlist);
			this.contactLoader.sortContacts(contacts, 1);
			DebugLog.log("ContactsSelector", "mData_ContactList size = "+ contacts.size());
		}catch(Exception e){
			DebugLog.logException("ContactsSelector", e);
		}
		// The message is sent even when loading threw, so the dialog still closes and the fragment
		// gets whatever contacts already holds.
		if(uiHandler!=null){
			Message newMessage = uiHandler.obtainMessage();
			newMessage.obj=MESSAGE_CONTACTS_LOADED;
			uiHandler.sendMessage(newMessage);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_contacts_activity);
		fragmentManager = getSupportFragmentManager();
		
		fragment = new ContactSelectionFragment();
		
		activity=this;
		Intent intent = this.getIntent();
		// These early exits finish before any worker thread, dialog or fragment transaction is
		// created.
		if (intent == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (intent.getAction() == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (intent.getAction().equals(Intent.ACTION_PICK)) {
			launchedByIntent=true;
			// Pick a contact without assignedTo
			pickMode = true;
		} else if (intent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
			// Pick a contact without assignedTo
			launchedByIntent=true;
			pickMode = true;
		} else if (intent.getAction().equals("com.inteligeen.action.pickcontacts")) {
			// Pick a contact with assignedTo
			launchedByIntent=true;
			pickMode = false;
		} else {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// Getting references to the fragments and setting their properties
		
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		// The commit is carried out later, so setContacts below runs on the fragment before it is
		// attached.
		transaction.add(R.id.select_contacts_fragment, fragment);
		
		transaction.commit();
		if (pickMode) {
			if (localeResources != null)
				localeResources.getString(R.string.choose_contact);
			// Mode 0 is a single pick and 1 is multi-select; contacts here is the previous load or
			// null, and the load below replaces it.
			fragment.setContacts(contacts, 0);
		} else {
			if (localeResources != null)
				localeResources.getString(R.string.choose_contact);
			fragment.setContacts(contacts, 1);
		}

		try {
			if(prefs==null)
				prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
	
			// "SYSTEM" is used when the user has chosen no list language.
			languageSetting=prefs.getString("list_language","SYSTEM");
			localeResources = new LocaleResources(getResources().getAssets(), getResources().getDisplayMetrics(), getResources().getConfiguration());
			// The default resources are saved before changeLanguage switches the locale.
			localeResources.saveDefaultResources(getResources());			// save default system resource
			appContext = getApplicationContext();
			
			//change the language at the first of the activity
			RocketDial.changeLanguage( activity,languageSetting, false);
		} catch (Exception e) {
			DebugLog.logException("ContactsSelector",e);
			DebugLog.log("ContactsSelector", e.getMessage());
		}
		this.contactLoader= ContactLoader.getInstance(this.activity);
		if(this.workerThread==null){
			workerThread = new HandlerThread("choosecontactsthread");
			workerThread.start();
		}
		if(workerHandler==null)
			workerHandler=new Handler(this.workerThread.getLooper());
		// Set before the load is posted, so the worker's message has a target.
		uiHandler = new FragmentMessageCallback(this);
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.updating), true);		
		workerHandler.post(new FragmentLoadRunnable(this));

	}

	/**
	 * Quitting the worker looper drops a load that has not started; the static uiHandler and
	 * fragment are left as they are.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (workerThread != null)
			workerThread.quit();
		super.onDestroy();
	}


	/** Runs loadContacts on the worker thread. */
	static class FragmentLoadRunnable implements Runnable {
		private final ContactsSelector_new activity;
		FragmentLoadRunnable(ContactsSelector_new activity) {
			this.activity = activity;
		}
		public void run() {
			// Runs on the worker thread, so the contact query stays off the UI thread.
			activity.loadContacts(true);
		}
	}

	/** On the UI thread: hands the loaded contacts to the fragment and dismisses the progress dialog. */
	static class FragmentMessageCallback extends Handler {
		private final ContactsSelector_new activity;
		FragmentMessageCallback(ContactsSelector_new activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}
		@Override
		public void handleMessage(Message msg) {
			// Only the loaded message is handled, and any other obj is ignored.
			if (!MESSAGE_CONTACTS_LOADED.equals(msg.obj))
				return;
			try {
				updateFragmentContacts();
				if (activity.progressDialog != null)
					activity.progressDialog.dismiss();
			} catch (Exception e) {
				DebugLog.logException("ContactsSelector", e);
			}
		}
	}
}
