/*
 * Shows a missed-call screen and builds the Intent that opens it. missedCallIntent packs the
 * number, the ring time, a formatted time, the display number and, for a matched contact, its
 * name, company, photo id and HD photo URI into extras. onCreate copies preferences into
 * AppSettings and local fields, resets the static call fields, reads the extras, and then picks a
 * layout by displayStyle. Style 0 is a full-screen layout that populateViews fills, using
 * loadPhoto and setDefaultPhoto. Style 1 is a small dialog built inline with its own contact
 * lookup. formatCallTime turns the ring time into relative text, and onResume runs it again. The
 * call data lives in static fields shared by every instance, and
 * AreaCodeService.missedCallActivity points at the live screen until back or destroy clears it.
 */
package belvenex.rocketdial.listenerservice;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belvenex.rocketdial.model.ContactRecord;
import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.ComonUtils.PhotoUtils;
import belvenex.rocketdial.pro.ComonUtils.StorageUtils;
import belvenex.rocketdial.pro.ComonUtils.SystemHelper;
import belvenex.rocketdial.pro.ComonUtils.ResourceWrapper;
import belvenex.rocketdial.pro.RocketDial;
import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.pro.data.ContactLookup;
import belvenex.rocketdial.pro.data.PhoneLocator;
import belvenex.rocketdial.trail.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The static fields outlive any one instance, so each onCreate must reset them before reading
 * extras, or data from an earlier call would show up again.
 */
@SuppressWarnings("deprecation")
public class CallerID_MissedCall extends Activity {
	/**
	 * Set by the constructor and by onCreate, so it always refers to the most recently created
	 * screen. onDestroy clears it only while it still refers to the dying instance.
	 */
	static CallerID_MissedCall					activeInstance;
	/**
	 * loadPhoto sets this to true only when a contact matched, storage is available, both the
	 * photo URI and its string are present, and the file at the URI path exists.
	 */
	private static boolean						usingHdPhoto		= false;
	private static Bitmap						photoBitmap			= null;
	/**
	 * Parsed from a preference. 0 picks the full-screen layout and 1 picks the small dialog. Any
	 * other value is reset to 0.
	 */
	private static int							displayStyle		= 0;
	/**
	 * The raw number from the extra. The small style looks up the contact by this value.
	 */
	static String								contactPhoneNumber;
	/**
	 * Either a formatted number or one of the codes "-1", "-2" or "-3". The views swap each code
	 * for localized text before showing it.
	 */
	private static String						shownPhoneNumber;
	private static String						contactCompany;
	private static String						hdPhotoUriString;
	private static Uri							photoUri;
	private static String						displayName;
	private static String						areaCodeLocation;
	/**
	 * A value above zero means a contact matched. A missing extra reads as 0, so it counts as no
	 * contact.
	 */
	private static int							contactId;
	/**
	 * Read as a long extra and narrowed to int. It is -1 when the extra is absent.
	 */
	private static int							photoId;
	/**
	 * When the PREVIEWMODE extra is true, fixed sample values replace the extras and the small
	 * style skips its contact lookup.
	 */
	private boolean								previewMode;
	// 1: default picture, 3: contact's photo from the database
	public static int							photoMode			= 3;
	/**
	 * Built in onCreate from the app's assets and configuration. Every localized label and
	 * relative-time word is read through it.
	 */
	private ResourceWrapper						localizedResources;
	private Context								appContext;
	private static String						listLanguage;
	/**
	 * Read from preferences with defaults 33 and 22, then passed to TextView.setTextSize, which
	 * treats the value as scaled pixels.
	 */
	private int									nameTextSize;
	private int									phoneTextSize;
	private TextView							smallAreaCodeView;
	/**
	 * Starts as the absolute time from the extra. A non-null result from formatCallTime replaces
	 * it.
	 */
	private String								callTimeText;
	private ImageButton							callBackButton;
	private ImageButton							viewButton;
	private ImageButton							ignoreButton;
	private Button								callBackTextButton;
	private Button								ignoreTextButton;
	private TextView							timeView;
	private TextView							phoneNumberView;
	private TextView							areaCodeView;
	private TextView							nameView;
	private TextView							companyView;
	private RelativeLayout						contactInfoLayout;
	private ImageView							photoView;
	private TextView							messageView;
	private TextView							titleView;
	/**
	 * When this preference is true, the full-screen path skips photo loading and shows the default
	 * picture.
	 */
	private boolean								useDefaultPhoto;

	public Handler								handler;
	private HandlerThread						handlerThread;
	/**
	 * Ring time in epoch milliseconds. 0 means the extra was absent, and relative formatting is
	 * then skipped.
	 */
	private long								callLogTime;
	private SimpleDateFormat					dateFormat;
	/**
	 * 60,000 ms equals 60 × 1,000 ms, the unit for the "minutes ago" division.
	 */
	private final long		minuteMillis					= 60000;
	private final long		secondMillis					= 1000;
	protected int lookupType=2;
	/**
	 * Local copies of the 24-hour and date-order preferences, read at the end of the onCreate
	 * preference block and used by formatCallTime.
	 */
	private boolean	use24Hour = false;
	private String dateFormatPref;
	
/**
 * Setting activeInstance here means it is non-null even before onCreate runs.
 */
public CallerID_MissedCall(){
	activeInstance=this;
}
	/** 
	 * Formats the call time relative to now:
for yesterday, "Yesterday HH:mm", e.g. Yesterday 08:34
for today, more than 30 minutes ago, "Today HH:mm", e.g. Today 03:34
for today, 30 minutes ago or less, "x minutes ago", e.g. 3 minutes ago ; but less than 60 seconds, "x seconds ago", e.g. 10 seconds ago
for older calls null is returned.
	 */
	private String formatCallTime(long logTime) {
		String resultValue = null;
		try {
			// The current time is read once, so every comparison below uses the same instant.
			long millisNow = System.currentTimeMillis();
			// The full-date pattern follows the preferences: "1" is year-first and "2" is
			// day-first. Any other value leaves dateFormat unchanged.
			if (use24Hour){
				if (dateFormatPref!=null&&dateFormatPref.equals("1")){
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				}else if (dateFormatPref!=null&&dateFormatPref.equals("2")){
					dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				}
			}else{
				if (dateFormatPref!=null&&dateFormatPref.equals("1")){
					dateFormat = new SimpleDateFormat("yyyy-MM-dd h:mm a");
				}else if (dateFormatPref!=null&&dateFormatPref.equals("2")){
					dateFormat = new SimpleDateFormat("dd.MM.yyyy h:mm a");
				}
			}
			long millsAgo = millisNow - logTime;
		
			Calendar now = Calendar.getInstance();
			Calendar past = Calendar.getInstance();
			past.setTime(new Date(logTime));
			now.setTime(new Date(millisNow));
			// Subtracting one from DAY_OF_MONTH rolls the month and year as needed, so when now is
			// the 1st of a month, yesterday is the last day of the month before.
			Calendar yesterday = (Calendar) now.clone();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			/**
			 * before yesterday: no relative text
			 */
			if (past.get(Calendar.YEAR) < yesterday.get(Calendar.YEAR)
					|| (past.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
							&& past.get(Calendar.MONTH) < yesterday
									.get(Calendar.MONTH))
					|| (past.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
							&& past.get(Calendar.MONTH) == yesterday
									.get(Calendar.MONTH) && past
							.get(Calendar.DAY_OF_MONTH) < yesterday
							.get(Calendar.DAY_OF_MONTH))) {
				// result stays null
			}
			/**
			 * for yesterday, call back time will be like,
			 * "Yesterday HH:mm", e.g. Yesterday 08:34
			 */
			else if (past.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
					&& past.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
					&& past.get(Calendar.DAY_OF_MONTH) == yesterday
							.get(Calendar.DAY_OF_MONTH)) {
				// Only the clock time is formatted. A call at 20:05 yields "20:05" with the
				// 24-hour setting and "8:05 PM" in an English locale otherwise, each after the
				// localized yesterday word.
				if (use24Hour) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"HH:mm");
				resultValue = localizedResources.getString(R.string.yesterday) +" " + simpleDateFormat.format(logTime);
				}else{
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"h:mm a");
					resultValue = localizedResources.getString(R.string.yesterday) +" " + simpleDateFormat.format(logTime);
				}
			}
			/**
			 * for today, more than 30 minutes ago, call back time will be like,
			 * "Today HH:mm", e.g. Today 03:34
			 */
			else if (past.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& past.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& past.get(Calendar.DAY_OF_MONTH) == now
							.get(Calendar.DAY_OF_MONTH)
					&& millsAgo > 30 * minuteMillis) {
				// The test is strictly more than 30 minutes (1,800,000 ms). A call exactly
				// 1,800,000 ms ago falls to the next branch and reads as 30 minutes ago.
				if (use24Hour) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"HH:mm");
					resultValue = localizedResources.getString(R.string.today) + " "
							+ simpleDateFormat.format(logTime);
					}else{
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"h:mm a");
						resultValue = localizedResources.getString(R.string.today) + " "
						+ simpleDateFormat.format(logTime);
					}
			}
			/**
			 * for today, and 30 minutes ago or less, call back time will
			 * be like, "x minutes ago", e.g. 3 minutes ago ; but less than
			 * 60 seconds, it will be like, "x seconds ago", e.g. 10
			 * seconds ago
			 */
			else if (past.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& past.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& past.get(Calendar.DAY_OF_MONTH) == now
							.get(Calendar.DAY_OF_MONTH)
					&& millsAgo <= 30 * minuteMillis
					&& millsAgo >= minuteMillis) {

				// Integer division floors the value, so 150,000 ms gives 2. The number and the
				// minutes string are joined with no space, so any separator must be part of the
				// resource text.
				resultValue = (millsAgo / minuteMillis)
						+ localizedResources.getString(R.string.minutes) + " "
						+ localizedResources.getString(R.string.ago);
			} else if (past.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& past.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& past.get(Calendar.DAY_OF_MONTH) == now
							.get(Calendar.DAY_OF_MONTH)
					&& millsAgo < 30 * minuteMillis
					&& millsAgo < minuteMillis) {
				// Same flooring in seconds: 45,300 ms gives 45. Only the test against minuteMillis
				// matters here, since it already implies the 30-minute test.
				resultValue = (millsAgo / secondMillis)
						+ localizedResources.getString(R.string.seconds) + " "
						+ localizedResources.getString(R.string.ago);
			}
		} catch (Exception ex) {
			// On any exception the method returns null, and callers then keep the absolute time
			// text.
			Logger.logException("CallerID_MissedCall", ex);
		}

		return resultValue;
	}

	// Decides whether the HD photo file can be used; otherwise loads the photo from the database
	private static boolean loadPhoto(final Context appContext) {
		// The caller ignores the return value. It reads the static usingHdPhoto and photoBitmap
		// that this method sets.
		try {
			Logger.log("CallerID_MissedCall","contact is found , start to initializePhotoBitmap");
		    // The bitmap is cleared first, because the static would otherwise still hold the
		    // previous call's photo.
		    photoBitmap=null;
			if (contactId > 0) {
				long start_time=System.currentTimeMillis();
				boolean storageAvailable = StorageUtils.isStorageAvailable(false);
				Logger.log("CallerID_MissedCall","Checking StorageUsed time = "+(System.currentTimeMillis()-start_time));
				// photoUri and hdPhotoUriString are set together in onCreate, so both tests pass
				// only when the HD photo extra was supplied.
				if (storageAvailable && photoUri != null && StorageUtils.isStorageAvailable(false) && hdPhotoUriString != null) {
					// The URI's path is treated as a local file path. A path that does not exist
					// sends the method to the database fallback.
					String filename = photoUri.getPath();
					File file = new File(filename);
					if (file.exists()) {
					usingHdPhoto = true;
					Logger.log("CallerID_MissedCall","file " + photoUri
								+ " Exits ");
					} else
					{
					usingHdPhoto = false;
					Logger.log("CallerID_MissedCall","file " + photoUri
								+ " Not Exits ");
					}
				} else {
					usingHdPhoto = false;
				}
				if (!usingHdPhoto) {
					Logger.log("CallerID_MissedCall","uselocalHD = " + usingHdPhoto
								+ " Load Picture from DataBase");
					
					long start_loadPhotoFromDatabase_time=System.currentTimeMillis();
					// Loads the contact's stored photo by photoId. A null result is only logged,
					// and populateViews then falls back to the default picture.
					photoBitmap = PhotoUtils.loadPhotoFromDatabase( appContext,photoId);
					long end_loadPhotoFromDatabase_time=System.currentTimeMillis();
					if (photoBitmap == null)
					{
						Logger.log("CallerID_MissedCall","Failt to load picture from database,used time = "+(end_loadPhotoFromDatabase_time-start_loadPhotoFromDatabase_time));
					}else{
						Logger.log("CallerID_MissedCall"," load picture from database success,used time =  "+(end_loadPhotoFromDatabase_time-start_loadPhotoFromDatabase_time));
					}
				}
				
			} else {
				// With no matched contact, the bitmap and URI are cleared, so populateViews sees
				// nothing to show.
				photoBitmap = null;
				photoUri = null;
			}
			return usingHdPhoto;
			
		} catch (Exception e) {
			Logger.logException("CallerID_MissedCall",e);
			return false;
		}
	}


/**
 * Prefers a custom default image on external storage and otherwise uses the bundled callerdefault
 * drawable.
 */
private void setDefaultPhoto() {
	try {
		boolean valid = false;
		if (StorageUtils.isStorageAvailable(false)) {
			long startDecodeTime=System.currentTimeMillis();
			try {
				// decodeFile returns null for a missing or undecodable file, which leaves valid
				// false so the bundled drawable is used.
				final Bitmap tmp = BitmapFactory
						.decodeFile("/sdcard/rocketdial/CallerID_Default.png");
				if (tmp != null) {
					valid = true;
					photoView.setImageBitmap(tmp);
					// The decoded default also replaces photoBitmap, so later readers of the
					// static see the picture actually shown.
					photoBitmap = tmp;
				}
			} catch (Exception ex) {
				valid = false;
				Logger.logException("CallerID_MissedCall",ex);
			} catch (OutOfMemoryError e) {
				valid = false;
				Log.d("CallerID_MissedCall", "OutofMemoryError happened");
			}
			long endDecodeTime=System.currentTimeMillis();
			Logger.log("CallerID_MissedCall","Decode HD photo from SD card used time = "+(endDecodeTime-startDecodeTime));
		}
		if (!valid) {
			photoView.setImageResource(R.drawable.callerdefault);
		}
	} catch (Exception ex) {
		Logger.logException("CallerID_MissedCall",ex);
	}
}

/**
 * Must run after setContentView with the full-screen layout, since every view is found by id here.
 * It reads the static call fields that onCreate filled.
 */
private void populateViews() {

	try{
		// Each button listener receives this activity, so it can act on the screen it belongs to.
		callBackButton = (ImageButton) findViewById ( R.id.callerid_fs_missedcall_bottom_callback);
		callBackButton.setOnClickListener ( new CallBackClickListener(this) );
		viewButton = (ImageButton) findViewById ( R.id.callerid_fs_missedcall_view);
		viewButton.setOnClickListener ( new ViewContactClickListener(this) );
		
		ignoreButton = (ImageButton) findViewById ( R.id.callerid_fs_missedcall_ignore);
		ignoreButton.setOnClickListener ( new IgnoreClickListener(this) );
		try{
			photoView = (ImageView) findViewById  ( R.id.callerid_fs_missedcall_picture);
			// A photo is attempted only for a matched contact when the default is not forced.
			// Every other case shows the default picture.
			if (contactId > 0 && !useDefaultPhoto){
				Logger.log("CallerID_MissedCall","mContact is not NULL ");
				// After onCreate, activeInstance is this screen, so it serves as the context for
				// the database photo lookup.
				loadPhoto(activeInstance);
				try{
					Logger.log("CallerID_MissedCall","In function refreshPhotoOnImage");
						// Decision order: the default when there is neither a URI nor a bitmap,
						// the HD file when it exists, and the database bitmap (per photoMode)
						// otherwise. A URI whose file is missing, with no bitmap, reaches the
						// final else and gets the default.
						if ( useDefaultPhoto ||( photoUri == null && photoBitmap == null) ) {
							Logger.log("CallerID_MissedCall","refreshPhotoOnImage: Using Default Photo");
						setDefaultPhoto();
					} else if (!useDefaultPhoto && usingHdPhoto  && photoUri != null){
						Logger.log("CallerID_MissedCall","refreshPhotoOnImage: Using HD Photo ");
						photoView.setVisibility ( View.VISIBLE );
						photoView.setScaleType (  ImageView.ScaleType.CENTER_CROP );
						try{
							// setImageURI decodes the file on the spot, so decode failures and
							// memory errors fall back to the default picture.
							photoView.setImageURI  ( photoUri );
							}catch ( Exception ex )
							{
								setDefaultPhoto();
							}
							catch (OutOfMemoryError ex  )
							{
								setDefaultPhoto();
							}
						} else if (!useDefaultPhoto && !usingHdPhoto&& photoBitmap != null) {		
							Logger.log("CallerID_MissedCall", "refreshPhotoOnImage: Using Google Photo ");
							// Value 2 leaves the ImageView exactly as the layout defines it.
							switch (photoMode)
							{
								// mode 1 shows the default picture, mode 3 the loaded bitmap
								case 1: 
									setDefaultPhoto();
									break;
								case 2: 
									break;
								case 3:  
									photoView.setVisibility ( View.VISIBLE );
									photoView.setScaleType (  ImageView.ScaleType.CENTER_CROP );
									try{
										photoView.setImageBitmap  (  photoBitmap );
										}
									catch ( Exception ex )
									{
										setDefaultPhoto();
									}
									catch (OutOfMemoryError ex  )
									{
										setDefaultPhoto();
									}
									break;
										
							}
						} else {
							Logger.log("CallerID_MissedCall", "refreshPhotoOnImage:Default:  Using Default Photo ");
							setDefaultPhoto();
						}
					} catch (Exception e) {
					Logger.logException("CallerID_MissedCall", e);
					}
				} else {
					Logger.log("CallerID_MissedCall","contact not  found ");
					setDefaultPhoto();
			    }
		}catch (Exception e) {
			Logger.logException("CallerID_MissedCall", e);
		}

	
		try{
		// The codes match missedCallIntent's mapping: a null number becomes "-1" and an empty one
		// "-2". "-1" and "-3" both show the unknown-source text.
		if ( shownPhoneNumber != null && shownPhoneNumber.equals ( "-3" ) ) {

				shownPhoneNumber = localizedResources.getString ( R.string.unknownsourcenumber);

		} else if ( shownPhoneNumber != null && shownPhoneNumber.equals ( "-2" ) ) {

				shownPhoneNumber = localizedResources.getString ( R.string.hiddennumber);

		} else if ( shownPhoneNumber != null && shownPhoneNumber.equals ( "-1" ) ) {

				shownPhoneNumber = localizedResources.getString ( R.string.unknownsourcenumber);
		}

		contactInfoLayout = ( RelativeLayout ) findViewById ( R.id.callerid_fs_missedcall_contactinfo);

		if ( contactInfoLayout == null ) 
		{

			Logger.log("CallerID_MissedCall",
						 "mcallerid_contactinfo is NULL");
		}
		areaCodeView = ( TextView ) findViewById ( R.id.callerid_fs_missedcall_areacodelocation);
		companyView = ( TextView ) findViewById ( R.id.callerid_fs_missedcall_callercompany);
		if ( companyView == null ) 
		{
			Logger.log("CallerID_MissedCall",
						 "mcallerid_callercompany is NULL");
		}
		phoneNumberView = ( TextView ) findViewById ( R.id.callerid_fs_missedcall_callerphonenumber);
		if ( phoneNumberView == null ) 
		{
			Logger.log("CallerID_MissedCall",
						 "mcallerid_callerphonenumber is NULL");
		}
		nameView  = (TextView) findViewById ( R.id.callerid_fs_missedcall_callername);
		if ( nameView== null )
		{
			Logger.log("CallerID_MissedCall",
						 "mcallerid_callername is NULL");
		}
		contactInfoLayout.setVisibility(View.VISIBLE);
		
		nameView.setVisibility ( View.VISIBLE );

		nameView.setTextSize(nameTextSize);
	
		nameView.setTextColor(Color.WHITE);
	
	// With a name, the name goes on top and the number below, preferring the formatted one.
	// Without a name, the number moves into the name field and phoneNumberView is left as the
	// layout has it.
	if ( displayName != null ) {
	
		nameView.setText ( displayName );

	if ( shownPhoneNumber != null ) {
	
			phoneNumberView.setVisibility ( View.VISIBLE );
	
			phoneNumberView.setText ( shownPhoneNumber );
	
			phoneNumberView.setTextSize(phoneTextSize);
	
			phoneNumberView.setTextColor(Color.WHITE);
	

	} else if ( contactPhoneNumber != null ) {

		phoneNumberView.setVisibility ( View.VISIBLE );

		phoneNumberView.setText( contactPhoneNumber );
		
		phoneNumberView.setTextColor(Color.WHITE);
		

	} else {
		
		phoneNumberView.setVisibility ( View.GONE );
		

	}

	} else if ( shownPhoneNumber != null ) {
	
		nameView.setVisibility ( View.VISIBLE );

		nameView.setText ( shownPhoneNumber );
	
	} else if ( contactPhoneNumber != null ) {
	
		nameView.setText ( contactPhoneNumber );
		
	} else {
		
		nameView.setVisibility ( View.GONE );
		
	}	
	
	// The company line shows only for a non-empty value. Otherwise it is removed from the layout
	// with GONE.
	if (contactCompany != null &&(contactCompany != null && !contactCompany.equals(""))){
				companyView.setTextColor(Color.WHITE);
				companyView.setText  ( contactCompany );

				companyView.setVisibility  ( View.VISIBLE );
				
			
		}else{
			companyView.setVisibility  ( View.GONE );
			
		}		 
	
	// Both null and empty locations hide the area-code line.
	if ( areaCodeLocation == null || (areaCodeLocation != null && areaCodeLocation
			.equals("")))  {
		areaCodeView.setVisibility  ( View.GONE );
		
	} else {
		areaCodeView.setText ( areaCodeLocation );

		areaCodeView.setVisibility ( View.VISIBLE );
		
		areaCodeView.setTextColor(Color.parseColor("#ffb709"));

	}
	
		timeView = (TextView) findViewById ( R.id.callerid_fs_missedcall_time);
		
		// This path shows callTimeText as passed. onResume writes relative text only to
		// messageView, which exists only in the small layout.
		if ( callTimeText == null ){
			timeView.setVisibility ( View.GONE );
		}
		else {
			timeView.setText ( callTimeText );
			
			timeView.setVisibility ( View.VISIBLE );
		}
	}catch (Exception e) {
		Logger.logException("CallerID_MissedCall", e);
	}
	}catch(Exception e){
		Logger.logException("CallerID_MissedCall", e);
	}

} 

	@Override
	public void onBackPressed() {
		try {
			// The service reference is cleared before finishing, so the service stops addressing
			// this screen.
			AreaCodeService.missedCallActivity = null;
			// This finishes activeInstance, which is the most recently created screen.
			activeInstance.finish ( );
		} catch ( Exception ex ) {
          Logger.logException("CallerID_MissedCall",ex);
		}
		
		super.onBackPressed();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate ( savedInstanceState );
			// Registers this screen with AreaCodeService. onBackPressed and onDestroy clear it
			// again.
			activeInstance=this;
			AreaCodeService.missedCallActivity = activeInstance;
			// requestWindowFeature must come before setContentView. Both layouts are set further
			// down, so this order holds.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			previewMode = false;
			String phonenumberFormat = "0";
			try {
				SharedPreferences appPrefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				// "0" means follow the device locale. The language tests run first, so en_GB maps
				// to 1, not 4. zh maps to 5 unless the country is TW, ru to 2, country GB to 4, TW
				// to 6, uk to 3, and anything else to 0.
				phonenumberFormat = appPrefs.getString("phonenumber_format", "0");
				listLanguage = appPrefs.getString("list_language", "SYSTEM");
				String displayStyle_setting = appPrefs.getString(
						"choose_callerid_missedcall_style", "0");
				if (displayStyle_setting!=null)
					displayStyle = Integer.parseInt(displayStyle_setting);
				useDefaultPhoto = appPrefs.getBoolean("parent_checkbox_callerid_always_use_default", false);
				nameTextSize=appPrefs.getInt("textsize_for_calleridnamefield",33);
				phoneTextSize=appPrefs.getInt("textsize_for_calleridphonenumberfield",22);
				if (phonenumberFormat != null && phonenumberFormat.equals("0")) {
					AppSettings.phoneNumberFormat = 0;
					Locale loc = getResources()
							.getConfiguration().locale;
					if (loc.getLanguage().equals("en")) {
						Logger.log("CallerID_MissedCall",
								"The Locale is ENGLISH");
						AppSettings.phoneNumberFormat = 1;
					} else if (loc.getLanguage().equals("zh") && !loc.getCountry().equals("TW")) {
						Logger.log("CallerID_MissedCall",
								"The Locale is CHINESE");
						AppSettings.phoneNumberFormat = 5;
					} else if (loc.getLanguage().equals("ru")) {
						Logger.log("CallerID_MissedCall",
								"The Locale is RUSSIAN");
						AppSettings.phoneNumberFormat = 2;
					} else if (loc.getCountry().equals("GB")) {
						Logger.log("CallerID_MissedCall",
								"The Locale is ENGLISH_ENGLAND");
						AppSettings.phoneNumberFormat = 4;
					} else if (loc.getCountry().equals("TW")) {
						Logger.log("CallerID_MissedCall",
								"The Locale is TAIWAN");
						AppSettings.phoneNumberFormat = 6;
					} else if (loc.getLanguage().equals("uk")) {
						Logger.log("CallerID_MissedCall",
								"The Locale is UKRAINE");
						AppSettings.phoneNumberFormat = 3;
					} else {
						Logger.log("CallerID_MissedCall", "The Locale is OTHER");
						AppSettings.phoneNumberFormat = 0;
					}
				} else if (phonenumberFormat != null && phonenumberFormat.equals("1")) {
					AppSettings.phoneNumberFormat = 1;
				} else if (phonenumberFormat != null && phonenumberFormat.equals("2")) {
					AppSettings.phoneNumberFormat = 2;
				} else if (phonenumberFormat != null && phonenumberFormat.equals("3")) {
					AppSettings.phoneNumberFormat = 3;
				} else if (phonenumberFormat != null && phonenumberFormat.equals("4")) {
					AppSettings.phoneNumberFormat = 4;
				} else if (phonenumberFormat != null && phonenumberFormat.equals("5")) {
					AppSettings.phoneNumberFormat = 5;
				} else if (phonenumberFormat != null && phonenumberFormat.equals("6")) {
					AppSettings.phoneNumberFormat = 6;
				} else if (phonenumberFormat != null && phonenumberFormat.equals("7")){
					AppSettings.phoneNumberFormat = 7;
					SystemHelper
					.init(this);
					SystemHelper.update();
				}

				AppSettings.supportFacebookContacts = appPrefs.getBoolean(
						"checkbox_support_facebook_contacts",true);
				
				AppSettings.use24HourFormat= appPrefs.getBoolean(
						"checkbox_use24hourformat",true);
				AppSettings.callLogDateFormat=appPrefs.getString(
				"calllogdateformat","1");//1 means yyyy-MM-dd, 2 means dd.MM.yyyy
				boolean displayAreaCodeInCallerID = appPrefs.getBoolean(
						"parent_checkbox_showusareacode_switch", true);
				AppSettings.showAreaCode = displayAreaCodeInCallerID;
				// Turning the area-code display off also disables lookups. Otherwise selection "1"
				// maps to 0, "2" to 1, "3" to 2 and any other value to 0. That index selects the
				// country database in missedCallIntent.
				if (!displayAreaCodeInCallerID)
					AppSettings.areaCodeLookupEnabled = false;
				else {
					String areacodecountryselection = appPrefs.getString(
							"areacode_country_selection", "1");
					if (!areacodecountryselection.equals("1")) {
						if (areacodecountryselection.equals("2"))
							AppSettings.areaCodeCountry = 1;
						else if (areacodecountryselection.equals("3"))
							AppSettings.areaCodeCountry = 2;
						else
							AppSettings.areaCodeCountry = 0;

					} else
						AppSettings.areaCodeCountry = 0;
				}
			use24Hour=appPrefs.getBoolean("checkbox_use24hourformat", true);
			dateFormatPref = appPrefs.getString("calllogdateformat", "1");
			}
			catch(Exception e){
				Logger.logException("CallerID_MissedCall", e);
			}	
			// The second call replaces the first, so the final request is NOSENSOR.
			if (!AppSettings.allowRotation) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
			// On API 11 and later this forces the contacts-support flag read above back to false,
			// whatever the preference says.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				AppSettings.supportFacebookContacts = false;
			try {
				// The wrapper built from the app's assets supplies every localized string.
				// applyLanguage then applies the list-language preference, which defaults to
				// "SYSTEM".
				localizedResources = new ResourceWrapper(
						getResources().getAssets(), getResources()
								.getDisplayMetrics(),
						getResources().getConfiguration());

				ResourceWrapper.setBaseResources(getResources());

				appContext = getApplicationContext();

				RocketDial.applyLanguage(
						activeInstance, listLanguage, false);

			} catch (Exception ex) {
				Logger.logException("CallerID_MissedCall", ex);
				Logger.log("CallerID_MissedCall", ex.getMessage());
			}
			
			
			try {
				// All call fields are reset because the statics survive between screens. An Intent
				// with missing extras therefore shows blanks instead of the previous call.
				contactPhoneNumber = null;
				contactId = -1;
				shownPhoneNumber = null;
				contactCompany = null;
				photoId = -1;
				hdPhotoUriString = null;
				callTimeText = null;
				displayName = null;
				hdPhotoUriString = null;
				photoUri = null;
				areaCodeLocation = null;
				callLogTime = 0;

				if (getIntent() != null) {
					Bundle extras = getIntent().getExtras();

					if (extras != null) {
						previewMode = extras.getBoolean("PREVIEWMODE");

						contactPhoneNumber = extras
								.getString("CONTACT_PHONENUMBER");

						// getInt returns 0 for a missing key, which overrides the -1 set above.
						// missedCallIntent also writes 0 when the contact cannot be resolved, and
						// both cases fail the contactId > 0 test.
						contactId = extras.getInt("CALLERID_CONTACT_ID");

						shownPhoneNumber = extras
								.getString("CALLERID_FORMATED_SHOWN_PHONENUMBER");

						contactCompany = extras
								.getString("CALLERID_CONTACT_COMPANY");

						// missedCallIntent stores the photo id as a long, so it must be read with
						// getLong. The default here is -1.
						photoId =
								(int) extras.getLong("CALLERID_PHOTO_ID", -1);

						hdPhotoUriString = extras
								.getString("CALLERID_CONTACT_HD_PHOTORUI");

						displayName = extras
								.getString("CALLERID_CONTACT_DISPLAYNAME");
						callTimeText = extras
								.getString("CALLERID_MISSEDCALL_CALLTIME");
						callLogTime  = extras.getLong("CALLERID_CALLLOG_TIME");

						// photoUri is parsed only when the string is present. loadPhoto tests both
						// values.
						if (hdPhotoUriString != null)
							photoUri = Uri.parse(hdPhotoUriString);

						areaCodeLocation = extras
								.getString("CALLERID_AREACODELOCATION");
					}

				}

				// The sample values use a positive contact id, so the full-screen photo path runs.
				// With photoId -1 it ends at the default picture unless an HD photo extra was also
				// given.
				if (previewMode) {

					callTimeText = "2012-May-16 12:20";
					contactPhoneNumber = "503-555-0123";
					contactId=8755;
					shownPhoneNumber = "503-555-0123";
					contactCompany="IBM Corp";
					photoId=-1;
					areaCodeLocation = getString(R.string.portland_or);
					displayName = "Jessica";

				}
			// Only styles 0 and 1 reach the vibration below. The default branch returns first.
			switch (displayStyle) {
			case 0:

				setTheme(android.R.style.Theme_Dialog);
				setContentView (R.layout.callerid_fullscreen_missedcall_0);
				populateViews();
				break;

			case 1:
			
				setTheme(android.R.style.Theme_Dialog);
				setContentView (R.layout.callerid_smallscreen_missedcall_0);
				
				try{
				// The same code substitution as in populateViews is repeated here, because this
				// style never calls populateViews.
				if (shownPhoneNumber != null && shownPhoneNumber.equals("-3")){
					
						shownPhoneNumber = localizedResources
								.getString(R.string.unknownsourcenumber);
			
				} else if (shownPhoneNumber != null && shownPhoneNumber.equals("-2")){
	
						shownPhoneNumber = localizedResources.getString(R.string.hiddennumber);
	
				} else if (shownPhoneNumber != null && shownPhoneNumber.equals("-1")){
	
						shownPhoneNumber = localizedResources
								.getString(R.string.unknownsourcenumber);
				}
				smallAreaCodeView = (TextView) findViewById(R.id.miss_call_areacode);
				// Unlike the full-screen path, an empty location still shows the line, because
				// only null hides it.
				if (areaCodeLocation != null) {
					smallAreaCodeView.setVisibility(View.VISIBLE);
					smallAreaCodeView.setText(areaCodeLocation);
					smallAreaCodeView.setTextColor(Color.parseColor("#ffb709"));	
				} else {
					smallAreaCodeView.setVisibility(View.GONE);
				}
					titleView = (TextView) findViewById(R.id.miss_call_title);
					titleView.setText(localizedResources
							.getString(R.string.miss_call_title));
					messageView = (TextView) findViewById(R.id.miss_call_message);
					// Turns the ring time into relative text. A null result, such as for a call
					// before yesterday, keeps the absolute time from the extra.
					if ( callLogTime != 0 ) {
						String formatedTime = formatCallTime(callLogTime);
						if ( formatedTime != null )
							callTimeText = formatedTime;
					}
					if (callTimeText != null) {
						messageView.setVisibility(View.VISIBLE);		
						messageView.setText(callTimeText);
					} else {						
						messageView.setVisibility(View.GONE);
					}
					callBackTextButton = (Button) findViewById ( R.id.miss_call_call_back);
					callBackTextButton.setText ( localizedResources
							.getString(R.string.callback));
					callBackTextButton
						.setOnClickListener(new SmallCallBackClickListener(this));
								
						ignoreTextButton = (Button) findViewById ( R.id.miss_call_ignore);
						ignoreTextButton.setText(localizedResources.getString(R.string.ignore));
			
						ignoreTextButton
							.setOnClickListener(new SmallIgnoreClickListener(this));
				
				TextView phoneNumber = (TextView) findViewById ( R.id.miss_call_phonenumber);
						if ( shownPhoneNumber != null ) {
								phoneNumber.setText ( shownPhoneNumber);
					}
					ImageView contactImage = (ImageView) findViewById ( R.id.miss_call_photo);
					TextView nameView  = (TextView) findViewById ( R.id.miss_call_contactname);
					if(!previewMode){
						// This style ignores the contact extras and looks the contact up again by
						// raw number. It loads a photo only when the record's photo id is
						// non-zero.
						ContactRecord contactRecord=ContactLookup.findContactByNumber(CallerID_MissedCall.activeInstance, contactPhoneNumber,2);
					if ( contactRecord != null) {
							Logger.log("CallerID_MissedCall","contact is found ");
							Bitmap bitMap = null;
		
							int contactPhotoId = contactRecord.photoId;
		
							if ( contactPhotoId != 0 ) {

								bitMap = PhotoUtils.loadPhotoFromDatabase ( activeInstance, contactPhotoId);

							}
		
								// A failed or skipped photo load removes the image view, so no
								// empty frame is left.
								if ( bitMap == null ) {
									contactImage.setVisibility( View.GONE);
									
								} else {
									
									contactImage.setVisibility ( View.VISIBLE);
		
									contactImage.setImageBitmap  ( bitMap );
							}
			
								nameView.setText  ( contactRecord.displayName );
		
							}else{
								Logger.log("CallerID_MissedCall", "contact not  found ");
								nameView.setVisibility(View.GONE);
								contactImage.setVisibility(View.GONE);
							}
					}else {
						// Preview mode shows the sample name and number with the bundled default
						// picture, without touching the contacts database.
						if (displayName != null) {
							nameView.setText ( displayName );
						}
						if ( shownPhoneNumber != null ) {
							phoneNumber.setText ( shownPhoneNumber );
						}
										contactImage.setImageResource(R.drawable.callerdefault);
								}
						}catch (Exception e) {
								Logger.logException("CallerID_MissedCall", e);
								Logger.log("CallerID_MissedCall", e.getMessage());
							}

				break;

			default:
				
				// An unknown style is coerced to 0 and shown full-screen. The return skips
				// vibration for that case.
				displayStyle = 0;
				setTheme(android.R.style.Theme_Dialog);
				setContentView (R.layout.callerid_fullscreen_missedcall_0);
				populateViews();	
				return;

			}
			Logger.log("CallerID_MissedCall", "Start to Vibrate Phone on Missed Call ");
			// Vibrates for AppSettings.vibrateDuration milliseconds once the layout is in place.
			Vibrator vibrator_service = (Vibrator) activeInstance
					.getSystemService(VIBRATOR_SERVICE);
			vibrator_service.vibrate (AppSettings.vibrateDuration);
			}
			    catch  (Exception e) {
				Logger.logException("CallerID_MissedCall", e);

			}
	}


	@Override
	protected void onDestroy() {
		try{
		// The handler and its thread are dropped, and the thread is quit, so its looper stops.
		this.handler=null;
		if ( this.handlerThread != null) {
			this.handlerThread.quit();
			this.handlerThread = null;
		}
		handler = null;
		// The service reference is cleared unconditionally. activeInstance is cleared only when it
		// still refers to this instance, so a newer screen keeps its own reference.
		AreaCodeService.missedCallActivity = null;
		if (activeInstance == this)
			activeInstance = null;
		// Only a hint to the runtime. Collection may or may not happen.
		System.gc();
		}
		catch(Exception ex)
		{
			Logger.logException("CallerID_MissedCall",ex);
		}
		super.onDestroy();
	}



	@Override
	public void onLowMemory() {
		System.gc();
		 super.onLowMemory ( );
	}

	@Override
	protected void onPause() {
		Logger.log("CallerID_MissedCall", "CallerID_MissedCall on Pause .... ");
		super.onPause();

	}

	@Override
	protected void onResume() {
		try {
			// The relative text is recomputed each time the screen returns, so "x minutes ago"
			// reflects the current time.
			if ( callLogTime != 0 ) {
				String formatedTime = formatCallTime(callLogTime);
				if ( formatedTime != null )
					callTimeText = formatedTime;
			}
			// messageView is set only by the small layout. These null tests make this a no-op for
			// the full-screen style.
			if (callTimeText != null && messageView != null) {
				messageView.setVisibility(View.VISIBLE);		
				messageView.setText(callTimeText);
			} else if (messageView != null) {						
				messageView.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			Logger.logException("CallerID_MissedCall", ex);
		}

		super.onResume();

	}

	/**
	 * The intent that opens this screen for a call from number that rang at ringTime and was not
	 * answered, with the extras that onCreate reads.
	 */
	static Intent missedCallIntent(Context context, String number, long ringTime) {
		// FLAG_ACTIVITY_NEW_TASK is required when the Intent is started from a non-Activity
		// context such as a service.
		Intent intent = new Intent(context, CallerID_MissedCall.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			intent.putExtra("CONTACT_PHONENUMBER", number);
			intent.putExtra("CALLERID_CALLLOG_TIME", ringTime);
			SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The pattern is built from the same preferences as onCreate. With the defaults, "1"
			// and 24-hour, it is "yyyy-MM-dd HH:mm", and day-first with 12-hour gives "dd.MM.yyyy
			// h:mm a".
			String pattern = ("2".equals(appPrefs.getString("calllogdateformat", "1")) ? "dd.MM.yyyy" : "yyyy-MM-dd")
					+ (appPrefs.getBoolean("checkbox_use24hourformat", true) ? " HH:mm" : " h:mm a");
			intent.putExtra("CALLERID_MISSEDCALL_CALLTIME", new SimpleDateFormat(pattern).format(new Date(ringTime)));
			// "-1" no number, "-2" a hidden one; the call log's own "-1"/"-2"/"-3" pass as they are
			boolean realNumber = number != null && number.length() > 0 && !number.startsWith("-");
			intent.putExtra("CALLERID_FORMATED_SHOWN_PHONENUMBER", realNumber ? Common.formatNumber(number, true, true)
					: number == null ? "-1" : number.length() == 0 ? "-2" : number);
			// A number that is not real gets no area-code or contact extras. The screen then shows
			// only the code text and the time.
			if (!realNumber)
				return intent;
			// The area-code database is loaded once, on first use. AppSettings.areaCodeCountry, 0
			// to 2, selects USA, UK or CHINA.
			if (AreaCodeService.areaCodeEnabled) {
				if (!PhoneLocator.databaseLoaded)
					PhoneLocator.loadDatabase(context, new String[] { "USA", "UK", "CHINA" }[AppSettings.areaCodeCountry]);
				intent.putExtra("CALLERID_AREACODELOCATION", PhoneLocator.getLocation(context, number));
			}
			ContactRecord contact = ContactLookup.findContactByNumber(context, number, 2);
			if (contact != null) {
				// The contact's lookup key is resolved to a contact URI. A null result writes 0,
				// which the screen treats as no matched contact.
				Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(),
						Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact.lookupKey));
				intent.putExtra("CALLERID_CONTACT_ID", contactUri == null ? 0 : (int) ContentUris.parseId(contactUri));
				intent.putExtra("CALLERID_CONTACT_DISPLAYNAME", contact.displayName);
				intent.putExtra("CALLERID_CONTACT_COMPANY", ContactLookup.getOrganization(context, number));
				intent.putExtra("CALLERID_PHOTO_ID", (long) contact.photoId);
				// The HD photo is looked up by lookup key first, then by number. The extra is
				// written only when one of them is found.
				Uri hdPhoto = PhotoUtils.getHdPhotoUriByKey(contact.lookupKey);
				if (hdPhoto == null)
					hdPhoto = PhotoUtils.getHdPhotoUriByNumber(number);
				if (hdPhoto != null)
					intent.putExtra("CALLERID_CONTACT_HD_PHOTORUI", hdPhoto.toString());
			}
		} catch (Exception e) {
			// On an exception, the extras written so far stay in place and the Intent is still
			// returned.
			Logger.logException("CallerID_MissedCall", e);
		}
		return intent;
	}
}
