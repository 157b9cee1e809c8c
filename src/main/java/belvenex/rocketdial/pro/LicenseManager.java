/*
 * Gates paid features in the trial build by counting how often each feature is used. The count is
 * kept in a private preference file, one integer per feature id. check is the entry point: once
 * the license flag is true it allows everything without counting. Otherwise it reloads the stored
 * license flag, tests the feature's count against MAX_USED_COUNT and increments the count on
 * success. The upgrade dialog and the usage toast are the user-facing side of the same counts.
 */
package belvenex.rocketdial.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.Toast;

import belvenex.rocketdial.pro.utils.RD_Lan_Resource;
import belvenex.rocketdial.trail.R;

public class LicenseManager {
	
	 private static final String TAG = "LinceseManager";
	 /**
	  * Both preference handles are created on first use from whichever context arrives first and
	  * then reused.
	  */
	 private static SharedPreferences msettingsprivate;
	 private static SharedPreferences msettingsprivate_features;
	 /**
	  * Starts true, so check returns true without counting until something sets this flag to
	  * false.
	  */
	 public static boolean licencebought = true;
	 
	 /**
	  * Feature ids are used as the suffix of the preference key holding that feature's use count.
	  */
	 public static final int FEATUREID_VIRTUALKEYBOARD = 1;
	 public static final int FEATUREID_MULTIPLE_SMS_LAREGE_THAN_5_CONTACTS = 2;
	 public static final int FEATUREID_MULTIPLE_EMAIL_LARGE_THAN_5_CONTACTS = 3;
	 public static final int FEATUREID_ADD_NOTES_IN_CALLERID = 4;
	 public static final int FEATUREID_FAST_NAVIGATION = 5;
	 public static final int FEATUREID_SET_HD_PHOTO_FOR_CONTACT = 6;
	 public static final int FEATUREID_SET_HD_PHOTO_FOR_GROUP = 7;
	 
	 public static final int FEATUREID_QUICK_SMS = 8;
	 public static final int FEATUREID_CONTACTFILTER_IN_CONTACTSCREEN = 9;
	 public static final int FEATUREID_CONFIGURABLE_MENU = 10;
	 public static final int FEATUREID_SET_APP_BACKGROUND = 11;
	 public static final int FEATUREID_SET_GROUP_TAB_COLOR = 12;
	 public static final int FEATUREID_ADD_PHONE_FORMAT_RULE = 13;
	 public static final int FEATUREID_GROUPSMS = 14;
	 public static final int FEATUREID_CALLERID_CALLBACK =15;
	 public static final int FEATUREID_GROUPEMAIL = 16;
	 public static final int FEATUREID_GROUPRINGTONE = 17;
	 public static final int FEATUREID_SORTCONTACTS = 18;
	 
	 public static boolean isLicenseBought()
	 {
		 return licencebought;
	 }
	 
	 /**
	  * Returns true when the feature may be used now, and each allowed use in unlicensed mode
	  * costs one count.
	  */
	 public static boolean check(Context mcontext, int featureid)
	 {
		 if(!licencebought)
		 {
			 if(msettingsprivate==null)
			 {
				 msettingsprivate = mcontext.getSharedPreferences("PREFS_NAME_PRIVATE",0);
			 }
			 
			 // Reloads the saved license state, but the result of this call still depends only on
			 // the usage count below.
			 licencebought = msettingsprivate.getBoolean("SETTING_LICENSEVALID", false);
			 // Example: a stored count of 19 is below 20, so the use is allowed and the count
			 // becomes 20; the next call sees 20 and returns false.
			 if(LicenseManager.isFeatureAllowed(mcontext, featureid))
			 {
				 LicenseManager.addFeatureUsedCount(mcontext, featureid);
			 }else
			 {
				 return false;
			 }
		 }
		 return true;
	 }
	 
	 public static void showUpgradeRequiredDialog(Context mcontext)
	{
		try
		{
			// Built with the generic body text and window sizing; the system alert window type
			// lets it appear above other windows. Any exception, such as a missing window
			// permission, is swallowed, so nothing is shown.
			LicenseValidation dlg = new LicenseValidation(mcontext);
			dlg.setTitle(RocketDial.mResource.getString(R.string.unlockfullversion));
			dlg.setBodyMessage(RocketDial.mResource.getString(R.string.unlicensed_dialog_body_free));
			WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
			lp.alpha = 0.9f;
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dlg.getWindow().setAttributes(lp);
			dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dlg.show();
		}catch (Exception e)
		{
			
		}

	}
	 
	 /**
	  * Number of uses allowed per feature, counted separately for each id.
	  */
	 public static final int MAX_USED_COUNT = 20;
	 
	 public static boolean addFeatureUsedCount(final Context mcontext, final int id)
	 {
		 if(msettingsprivate_features==null)
		 {
			 msettingsprivate_features = mcontext.getSharedPreferences("PREFS_NAME_PRIVATE_FEATURES",0);
		 }
		 
		 // Key is the file name plus the id, e.g. id 5 gives "PREFS_NAME_PRIVATE_FEATURES5"; a
		 // missing key reads as 0.
		 int usedcount = msettingsprivate_features.getInt("PREFS_NAME_PRIVATE_FEATURES"+id, 0);
		 SharedPreferences.Editor editor = msettingsprivate_features.edit();
		 ++usedcount;
		 editor.putInt("PREFS_NAME_PRIVATE_FEATURES"+id, usedcount);
		 // commit writes synchronously, so the new count is stored before the method returns.
		 editor.commit();
		 
		 // Always returns true; callers cannot detect a failed write from it.
		 return true;
	 }
	 
	 public static boolean isFeatureAllowed(Context mcontext, int id)
	 {
		 if(msettingsprivate_features==null)
		 {
			 msettingsprivate_features = mcontext.getSharedPreferences("PREFS_NAME_PRIVATE_FEATURES",0);
		 }
		 
		 int usedcount = msettingsprivate_features.getInt("PREFS_NAME_PRIVATE_FEATURES"+id, 0);
		
		 return (usedcount < MAX_USED_COUNT);
	 }
	 
	 public static void showUsedCountToast(Context mcontext,RD_Lan_Resource mResource, int id)
	 {
		
		 
		 // The two literals differ, so the first test is always true and the toast depends only on
		 // the license flag.
		 if(!"belvenex.rocketdial.trail".equals("belvenex.rocketdial.pro") && !LicenseManager.isLicenseBought())
		 {
			 if(msettingsprivate_features==null)
			 {
				 msettingsprivate_features = mcontext.getSharedPreferences("PREFS_NAME_PRIVATE_FEATURES",0);
			 }
			 
			 int usedcount = msettingsprivate_features.getInt("PREFS_NAME_PRIVATE_FEATURES"+id, 0);
			 
			 // Prefers the app's language resource when given, else the context's own strings; the
			 // count is formatted into that template.
			 if(mResource == null)
			 {
				 String text = String.format(mcontext.getString(R.string.message_used_feature_toast),usedcount);
				 Toast.makeText(mcontext, text, Toast.LENGTH_SHORT).show();
			 }else
			 {
				 String text = String.format(mResource.getString(R.string.message_used_feature_toast),usedcount);
				 Toast.makeText(mcontext, text, Toast.LENGTH_SHORT).show();
			 }
		 }
	 }
}
