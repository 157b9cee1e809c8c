/*
 * Lets the user attach a pending phone number, taken from RocketDial.phonenumbertoAdd, to the
 * existing contact whose ID arrives in the intent extras. onCreate loads the contact from the
 * ContactData cache, fills its raw contacts and the device account list, and picks a default
 * target raw contact whose account matches the configured or known accounts. doFill then builds
 * the header, the bottom bar and a one-entry phone list. The header's chooser can switch the
 * target raw contact. OK writes the adapter's list into that raw contact through ContactData,
 * marks contacts for reload and closes. currentaccount and map are set in onCreate and shared with
 * every click handler.
 */
package belvenex.rocketdial.pro;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;

import belvenex.rocketdial.pro.Adapters.PhoneItemAdapter;
import belvenex.rocketdial.pro.data.ContactData;
import belvenex.rocketdial.pro.data.RD_Configuration;
import belvenex.rocketdial.pro.datatypes.Contact;
import belvenex.rocketdial.pro.datatypes.ContactField;
import belvenex.rocketdial.pro.datatypes.RawContactInfo;
import belvenex.rocketdial.pro.ui.MyMessageDialog;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.pro.utils.RD_Lan_Resource;
import belvenex.rocketdial.trail.R;

import java.io.InputStream;
import java.util.ArrayList;

public class AddPhoneNumberToExistingContact extends Activity
{
	/**
	 * SendMessageToUIThread posts only while this handler is non-null.
	 */
	public Handler 	mUIthreadHandler;

	protected static final String MESSAGE_CALLLOG_UPDATED = "MESSAGE_CALLLOG_UPDATED";
	protected static final String MESSAGE_CALLLOGDETAIL_CHECKBOX_CHANGED = "MESSAGE_CALLLOGDETAIL_CHECKBOX_CHANGED";

	/**
	 * Reference to this activity for use inside anonymous listeners, where this would mean the
	 * listener.
	 */
	private AddPhoneNumberToExistingContact self;

	private QuickContactBadge mbadge;
	private TextView mcontactinfo_displayname;
	private TextView maddphone_existingnumber_accountlist;
	private Button maddphone_existingnumber_chooseaccount_button;

	private ArrayList<ContactField> mphonelist;


	String phonenumber;

	private Button mcalllogdetail_bottombar_ok;

	private Button mcalllogdetail_bottombar_cancel;

	private LinearLayout mcontactinfolayout;

	private Context	mLanguageContext;
	private String  mLocale;
	private RD_Lan_Resource	mResource;

	private PhoneItemAdapter Phone_ContactFieldAdapter;

	private ListView addphone_existingcontact_phonenumbers;

	/**
	 * Read from the "CONTACTID" extra; used as the key into ContactData.contactmap and, with
	 * lookupID, to build the badge's lookup URI.
	 */
	private long 	mContactID;
	private String 	lookupID;

	/**
	 * Raw contact that receives the new number: chosen in onCreate, replaceable from the account
	 * chooser dialog, read by the OK handler.
	 */
	public RawContactInfo currentaccount;

	protected static final String TAG = "ViewContactInfo";

	private String mSkinUsed;

	private String mphonenumbertoadd;

	/**
	 * Cached contact for mContactID; its rawcontact_info is filled in onCreate before doFill runs.
	 */
	protected Contact	map;
	
	/**
	 * initheader reads currentaccount and map, so onCreate must set both before calling this.
	 */
	private void doFill()
	{
		initheader();
		initBottomBar();
		initPhoneList();		
	}

	/**
	 * Builds a list holding one entry, the number to add, typed as mobile. The adapter keeps this
	 * list, and the OK handler reads it back through getList, so whatever the list shows is what
	 * gets stored.
	 */
	private void initPhoneList()
	{
		addphone_existingcontact_phonenumbers = (ListView)findViewById(R.id.addphone_existingcontact_phonenumbers);

		mphonelist = new ArrayList<ContactField>();

		ContactField newitem = new ContactField();
		newitem.data1 = mphonenumbertoadd;
		newitem.data2 = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		
		mphonelist.add(newitem);

		LogPrint.LogOut(TAG, "Contact Has Phone list size: " + mphonelist.size());

		addphone_existingcontact_phonenumbers.setVisibility(View.VISIBLE);
		Phone_ContactFieldAdapter = new PhoneItemAdapter(self,mphonelist);
		addphone_existingcontact_phonenumbers.setAdapter(Phone_ContactFieldAdapter);


	}
	
	private void initheader()
	{
		//set badge image and click interface
		mbadge = (QuickContactBadge)findViewById(R.id.addphone_existingcontact_badge);

		// Default picture first, so the badge still shows an image when the contact has no photo.
		mbadge.setImageResource(R.drawable.ic_contact_picture);


		mbadge.assignContactUri(ContactsContract.Contacts.getLookupUri(mContactID, lookupID));
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContactID);
		// A null stream means no photo, and the default image stays.
		InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(self.getContentResolver(), uri);
		if(is != null)
		{
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			mbadge.setImageBitmap(bitmap);
			try { is.close(); } catch (Exception e) { LogPrint.LogException(TAG, e); }
		}

		maddphone_existingnumber_accountlist = (TextView)findViewById(R.id.addphone_existingnumber_accountlist);

		// currentaccount must already be set here, or this dereference throws.
		String accounttype = currentaccount.accounttype;
		
		// A null account type is labelled with the localized phone string only, with no account
		// name.
		if(accounttype == null)
		{
			maddphone_existingnumber_accountlist.setText(mResource.getString(R.string.phone));
		}
		else
		{
			// Known account types get "name (label)"; any other type shows its raw string, e.g.
			// name "a@b" with type "x.y" shows "a@b (x.y)".
			if(accounttype.equals("com.google")){
				maddphone_existingnumber_accountlist.setText(currentaccount.accountname + " (Google)");
			}else if(accounttype.equals("com.sec.android.app.snsaccountfacebook.account_type")){
				maddphone_existingnumber_accountlist.setText(currentaccount.accountname + " (" + "Facebook" +")");
			}else if(accounttype.equals("vnd.sec.contact.sim")){
				maddphone_existingnumber_accountlist.setText(currentaccount.accountname + " (" + "SIM" +")");
			}else if(accounttype.equals("vnd.sec.contact.phone")){
				maddphone_existingnumber_accountlist.setText(currentaccount.accountname + " (" + mResource.getString(R.string.phone) +")");
			}else if(accounttype.equals("com.facebook.auth.login")){
				maddphone_existingnumber_accountlist.setText(currentaccount.accountname + " (" + "Facebook" +")");
			}else if(accounttype.equals("com.twitter.android.auth.login")){
				maddphone_existingnumber_accountlist.setText(currentaccount.accountname + " (" + "Twitter" +")");
			}else{
				maddphone_existingnumber_accountlist.setText(currentaccount.accountname + " (" + currentaccount.accounttype +")");
			}
		}
		
		maddphone_existingnumber_chooseaccount_button = (Button)findViewById(R.id.addphone_existingnumber_chooseaccount_button);

		// The chooser button is hidden when the contact has no raw contacts to choose from.
		if(map == null || map.rawcontact_info == null || map.rawcontact_info.size() == 0){
			maddphone_existingnumber_chooseaccount_button.setVisibility(View.GONE);
		}else{
			maddphone_existingnumber_chooseaccount_button.setVisibility(View.VISIBLE);
		}

		maddphone_existingnumber_chooseaccount_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(map.rawcontact_info != null)
				{
					// Builds one label per raw contact at the same index, so the dialog's which
					// index maps straight back into rawcontact_info.
					final int size = map.rawcontact_info.size();
					final String accountlist[] = new String[size];

					for(int i = 0; i < size; i++)
					{
						if(map == null || map.rawcontact_info == null || map.rawcontact_info.get(i) == null || map.rawcontact_info.get(i).accounttype == null)
						{
							accountlist[i] = "";
						}

						String accounttype = map.rawcontact_info.get(i).accounttype;

						if(accounttype == null){
							accountlist[i] = mResource.getString(R.string.phone);
						}
						else
						{
							if(accounttype.equals("com.google")){
								accountlist[i] = map.rawcontact_info.get(i).accountname + " (Google)";
							}else if(accounttype.equals("com.sec.android.app.snsaccountfacebook.account_type")){
								accountlist[i] = map.rawcontact_info.get(i).accountname + " (" + "Facebook" +")";
							}else if(accounttype.equals("vnd.sec.contact.sim")){
								accountlist[i] = map.rawcontact_info.get(i).accountname + " (" + "SIM" +")";
							}else if(accounttype.equals("vnd.sec.contact.phone")){
								// Here the device phone type shows only the phone label, while the
								// header shows the account name before it.
								accountlist[i] = mResource.getString(R.string.phone);
							}else if(accounttype.equals("com.facebook.auth.login")){
								accountlist[i] = map.rawcontact_info.get(i).accountname + " (" + "Facebook" +")";
							}else if(accounttype.equals("com.twitter.android.auth.login")){
								accountlist[i] = map.rawcontact_info.get(i).accountname + " (" + "Twitter" +")";
							}else{
								accountlist[i] = map.rawcontact_info.get(i).accountname + " (" + map.rawcontact_info.get(i).accounttype +")";
							}
						}
					}

					MyMessageDialog groupselection = new MyMessageDialog
					.Builder(self)
					.setTitle(mResource.getString(R.string.change_account))
					.setItems(accountlist,new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try
							{
								// Updates both the visible label and the target raw contact; an
								// index error is logged and the previous choice is kept.
								maddphone_existingnumber_accountlist.setText(accountlist[which]);
								currentaccount = map.rawcontact_info.get(which);
							}
							catch(Exception e)
							{
								LogPrint.LogException(TAG, e);
							}
						}
					}
					).create();
					groupselection.show();
				}
			}
		});

		mcontactinfo_displayname = (TextView)findViewById(R.id.addphone_existingcontact_displayname);

		mcontactinfo_displayname.setText(map.displayname);
	}
	
	private void initBottomBar()
	{
		mcalllogdetail_bottombar_ok = (Button)findViewById(R.id.addphone_existingcontact_bottombar_ok);
		mcalllogdetail_bottombar_cancel = (Button)findViewById(R.id.addphone_existingcontact_bottombar_cancel);	

		mcalllogdetail_bottombar_ok.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

							if(map != null){
								// Reads the adapter's list back, so edits made in the list view
								// are what gets stored.
								ArrayList<ContactField> phonelistnew = Phone_ContactFieldAdapter.getList();
								if(phonelistnew != null && phonelistnew.size() != 0)
								{									
									ContactData.getInstance(self).DB_Contact_StorePhoneListToContact(self, currentaccount, phonelistnew);
									// Records the contact ID in RocketDial's static field and
									// removes the number's entry from phone_contact_map;
									// needreloadcontact then flags ContactData to reload contacts.
									RocketDial.mContactIdToEdit = map.contactid;

									if(mphonenumbertoadd != null){
										ContactData.getInstance(self).phone_contact_map.remove(mphonenumbertoadd);
										LogPrint.LogOut(TAG,"Remove "+  mphonenumbertoadd+" from ContactData.phone_contact_map");
									}

									ContactData.getInstance(self).needreloadcontact = true;
									Toast.makeText(self, mResource.getString(R.string.addphonetocontactsuccess), Toast.LENGTH_SHORT).show();

									self.finish();
								}else{
									Toast.makeText(self, mResource.getString(R.string.addphonetocontact_nophonetoadd), Toast.LENGTH_SHORT).show();
									self.finish();
								}
							}
					}
				}			
		);

		mcalllogdetail_bottombar_cancel.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						self.finish();
					}
				}			
		);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
          self = this;

         // The window feature must be requested before setContentView further down.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         
         // Runs first because every later string lookup goes through mResource.
         initApplicationLocale();

         try
         {
        	Intent intent = getIntent();
        	Bundle b = intent.getExtras();

        	// Without extras, no layout is set and nothing else is initialised.
        	if(b != null)
        	{
        		mSkinUsed = b.getString("APPLICATION_SKIN");

        		if(mSkinUsed == null){
        			mSkinUsed = "1";
        		}

        		// The ID is read as an int extra and widened into the long field.
        		mContactID = b.getInt("CONTACTID");
        		lookupID   = b.getString("LOOKUPKEY");
        		mphonenumbertoadd = RocketDial.phonenumbertoAdd;

        		LogPrint.LogOut(TAG, "Got Contact ID = " + mContactID +" Lookup key = " + lookupID);

        		setContentView(R.layout.addphonenumbertoexistingcontact);

        		map = ContactData.getInstance(self).contactmap.get(mContactID); 

        		// A contact missing from the cache ends the screen before any view is filled.
        		if(map == null)
        		{
        			LogPrint.LogOut(TAG, "Can not find Contact for contactId " + mContactID);
        			self.finish();
        			return;
        		}

        		// Loads this contact's raw contacts into map.rawcontact_info, which the account
        		// matching below walks.
        		ContactData.getInstance(self).DB_Contact_Fill_RawContactlist_In_Contact(self, map);

        		
        		
        		// Either branch fills ContactData.accountList, which the matching reads when no
        		// account is configured.
        		if (RD_Configuration.b_Config_SupportRestrictedContactDB) {
        			ContactData.getInstance(self).DB_Account_get_Account_list_with_restricted(self);
        		} else {
        			ContactData.getInstance(self).DB_Account_get_Account_list_without_restricted(self);
        		}

        		// For each raw contact: with no configured account, it matches when its name
        		// equals an accountList entry ignoring case and its type equals exactly; otherwise
        		// it must match a pair from the parallel configured name and type arrays, both
        		// ignoring case. The loop continues after a hit, so the last match wins: raw
        		// contacts A (no match), B, C (both matching) give C.
        		boolean find = false;
        		
        		if(map.rawcontact_info != null)
        		{
        			for(int i = 0; i < map.rawcontact_info.size(); i++)
        			{
        				RawContactInfo rawcontact = map.rawcontact_info.get(i);
						boolean found = false;

						if (RD_Configuration.m_Config_currentAccount == null) {
							for (int j = 0; j < ContactData.getInstance(self).accountList.size(); j++) {
								if (ContactData.getInstance(self).accountList.get(j).account_name
										.equalsIgnoreCase(rawcontact.accountname)
										&& ContactData.getInstance(self).accountList.get(j).account_type
												.equals(rawcontact.accounttype)) {
									found = true;
									currentaccount = rawcontact;
									break;
								}
							}
						} else {
							for (int j = 0; j < RD_Configuration.m_Config_currentAccount.length; j++) {
								if (RD_Configuration.m_Config_currentAccount[j]
										.equalsIgnoreCase(rawcontact.accountname)
										&& RD_Configuration.m_Config_currentAccountType[j]
												.equalsIgnoreCase(rawcontact.accounttype)) {
									found = true;
									currentaccount = rawcontact;
									break;
								}
							}
						}

						if (found) {
							find = true;
						}
					}
				}

				// With no match, the first raw contact becomes the target.
				if (find == false) {
					if(map.rawcontact_info == null){
						self.finish();
					}
					
					if(map.rawcontact_info != null && map.rawcontact_info.size() == 0){
						self.finish();
					}

					currentaccount = map.rawcontact_info.get(0);
				}

				doFill();
			}
         }
		catch(Exception e){
			LogPrint.LogException(TAG, e);
		}	
	}

	/**
	 * Wraps the string in a handler Message as its obj and queues it on mUIthreadHandler.
	 */
	protected void SendMessageToUIThread(String message)
	{
		if(mUIthreadHandler != null)
		{
			Message childMsg = mUIthreadHandler.obtainMessage();
			childMsg.obj = message;

			mUIthreadHandler.sendMessage(childMsg);
		}
	}

	/**
	 * Reads the "list_language" preference (default "SYSTEM"), stores it in RD_Configuration,
	 * builds the language resource and publishes it as RocketDial.mResource, then lets BdLocale
	 * apply the locale. Failures are logged and the screen goes on.
	 */
	private void initApplicationLocale()
	{
		try
		{
			mLocale = PreferenceManager.getDefaultSharedPreferences(this).getString("list_language","SYSTEM");
			RD_Configuration.mLocale = mLocale;

	        mResource = new RD_Lan_Resource( getResources().getAssets(), getResources().getDisplayMetrics(),getResources().getConfiguration());
	        RD_Lan_Resource.setBaseResource(getResources());
	        mLanguageContext = this.getApplicationContext();

	        RocketDial.mResource = mResource;

	        BdLocale locale  = new BdLocale();
	       
	        locale.initApplicationLocale(self,mLocale,mLanguageContext,false);
		}
		catch(Exception e)
		{
			LogPrint.LogException(TAG, e);
			LogPrint.LogOut(TAG, e.getMessage());
		}
	}
}
