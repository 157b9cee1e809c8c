/*
 * Runs the welcome screen: a six-page swipeable MyViewPager with an indicator image that follows
 * the selected page. onCreate first loads preferences into static RD_Configuration fields, then
 * applies the full-screen and rotation flags those fields hold. Next it sets up language resources
 * that RocketDial and its dialogs also read through RocketDial.mResource. It then builds the pager
 * adapter with the launching intent's action and picks the first page. EasyTracker is notified in
 * onStart and onStop.
 */
package belvenex.rocketdial.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import belvenex.rocketdial.pro.data.RD_Configuration;
import belvenex.rocketdial.pro.ui.MyViewPager;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.pro.utils.PhoneNumFormatUtil;
import belvenex.rocketdial.pro.utils.RD_Lan_Resource;
import belvenex.rocketdial.trail.R;

import java.util.Locale;

public class WelcomeScreen extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Language-aware resources built in initApplicationLocale and shared with
     * RocketDial.mResource.
     */
    static RD_Lan_Resource mResource;
    private Context mLanguageContext;
    private String mLocale;
    private SharedPreferences msetttings;

    public static final String ACTION_GUIDE = "belvenex.rocketdial.pro.WelcomeScreen_Guide";
    public static final String ACTION_START = "belvenex.rocketdial.pro.WelcomeScreen";

    private static final String TAG = "WelcomeScreen";

    /**
     * Selected either by the upgrade intent action or by a STARTSCREEN extra of 1; it opens the
     * last page.
     */
    protected static final int STARTSCREEN_UPGRADE_NOTICE = 1;

    public static final int STARTSCREEN_FIRSTSCREEN = 0;
    protected static final String STARTSCREEN = "STARTSCREEN";

    protected static final String TABID_PROFILE = "TABID_PROFILE";

    protected static final String TABID_CALL_HISTORY = "TABID_CALL_HISTORY";
    protected static final String TABID_SMS_HISTORY = "TABID_SMS_HISTORY";

    public View mCallHistoryView;
    public View mSMSHistoryView;
    public View mProfileView;
    /**
     * Set in both the constructor and onCreate, so it points to the newest instance. It serves as
     * the context for preferences and system services and as the page listener.
     */
    private static WelcomeScreen self;
    public WelcomeScreenTabPageAdapter tabpageadapter;
 
    /**
     * Static, so it refers to the pager of the most recently created welcome screen.
     */
    public static MyViewPager myTabPage;
    
    public WelcomeScreen(){
    	super();
    	self = this;
    }
    
    @Override
    protected void onStart() {
      EasyTracker.getInstance(this).activityStart(this);
      super.onStart();
    }

    @Override
    protected void onStop() {
      EasyTracker.getInstance(this).activityStop(this);
      super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        self = this;
        // Must run before the checks below, because it sets b_Config_EnableFullScreenMode and
        // b_Config_EnableAutoRotation from the user's settings.
        readPreference();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (RD_Configuration.b_Config_EnableFullScreenMode) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (!RD_Configuration.b_Config_EnableAutoRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        String action = null;
        Intent intent = getIntent();
        if (intent != null)
            action = getIntent().getAction();

        try {
            // Runs before setContentView, so the shared language resources exist before the layout
            // and adapter are created.
            initApplicationLocale();

            setContentView(R.layout.welcomescreen);
            // Six pages match the six indicator images in onPageSelected and the upgrade notice at
            // index 5.
            int numberOfTabs = 6;
            
        	// The intent action, which may be null, is passed on so the adapter sees how the
        	// screen was launched.
        	tabpageadapter = new WelcomeScreenTabPageAdapter(this,numberOfTabs,action);

    		myTabPage = (MyViewPager) findViewById(R.id.welcomescreen_mainviewpager);
            
            myTabPage.setAdapter(tabpageadapter);
            myTabPage.setPagingEnabled(true);
            myTabPage.setOnPageChangeListener(self);

            // page to open first
            int startscreen = STARTSCREEN_FIRSTSCREEN;

            // The upgrade action takes priority over any STARTSCREEN extra.
            if (action !=null && action.equals("belvenex.rocketdial.pro.WelcomeScreen_UpGrade"))
            {
                startscreen = STARTSCREEN_UPGRADE_NOTICE;
            } else {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Bundle.getInt returns 0 when the key is missing, which means the first page.
                    startscreen = extras.getInt(STARTSCREEN);
                }
            }

            // Any value other than 1, including unknown ones, opens page 0.
            if (startscreen == STARTSCREEN_UPGRADE_NOTICE) {
                myTabPage.setCurrentItem(5);
            } else {
                myTabPage.setCurrentItem(0);
            }
        } catch (Exception ex) {
            // Any setup failure is only logged, and the activity keeps whatever was built before
            // it.
            LogPrint.LogException(TAG, ex);
        }
    }

    protected void VibrateKey() {
        // Vibrates for the configured interval only when key-press vibration is enabled.
        if (RD_Configuration.b_Config_vibrateOnKeyPress) {
            Vibrator vibrator = (Vibrator) self
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(RD_Configuration.m_Config_VibrateInterval);
        }
    }
    
    void doFill(){
    }
    
    

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		LogPrint.LogOut(TAG, "onPageSelected");
		ImageView indicator = (ImageView) findViewById(R.id.welcomescreen_page_indicator);
		// Positions 0 to 5 each get their own indicator image; any other position shows the first
		// image.
		switch (position) {
		case 0:
			indicator.setImageResource(R.drawable.welcome_page_indicator_img0);
			break;
		case 1:
			indicator.setImageResource(R.drawable.welcome_page_indicator_img1);
			break;
		case 2:
			indicator.setImageResource(R.drawable.welcome_page_indicator_img2);
			break;
		case 3:
			indicator.setImageResource(R.drawable.welcome_page_indicator_img3);
			break;
		case 4:
			indicator.setImageResource(R.drawable.welcome_page_indicator_img4);
			break;
		case 5:
			indicator.setImageResource(R.drawable.welcome_page_indicator_img5);
			break;
		default:
			indicator.setImageResource(R.drawable.welcome_page_indicator_img0);
			break;
		}
	}
	
	@Override
	public void onLowMemory() {
		System.gc();
		super.onLowMemory();
	}
	
    /**
     * Reads "list_language" (default "SYSTEM") and builds RD_Lan_Resource from this app's assets,
     * display metrics and configuration. It publishes that object to RocketDial.mResource, then
     * lets BdLocale apply the chosen locale. Failures are logged, and RocketDial.mResource may
     * then stay unset, so strings fall back to the plain context.
     */
    private void initApplicationLocale() {
		try {
        	SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(this);
            mLocale = mSettings.getString("list_language", "SYSTEM");
            
            RD_Configuration.mLocale = mLocale;
            mResource = new RD_Lan_Resource(getResources().getAssets(), getResources().getDisplayMetrics(), getResources().getConfiguration());
            RD_Lan_Resource.setBaseResource(getResources());
            mLanguageContext = getApplicationContext();
            RocketDial.mResource = mResource;
            
            BdLocale mLocaleFunc = new BdLocale();
            mLocaleFunc.initApplicationLocale(self, mLocale, mLanguageContext, false);
        }catch (Exception ex)
        {
        	LogPrint.LogException(TAG, ex);
            LogPrint.LogOut(TAG, ex.getMessage());
        }
    }
       
    @Override
    public void onBackPressed() 
	{
		super.onBackPressed();
	}
    
	private void readPreference() {
		try {

			// A private preference file kept apart from the default preferences read further down.
			msetttings = self.getSharedPreferences("ROCKETDIAL2.6", Context.MODE_PRIVATE);
			

			String account = msetttings.getString("22SETTING_DEFAULTACCOUNTNAMETYPE_COMBINED1",
					RocketDial.ACCOUNT_ALL);

			// The "all accounts" value clears both the account name and type to null. Any other
			// value is parsed into the configuration by RocketDial.
			if (account.equals(RocketDial.ACCOUNT_ALL)) {
				LogPrint.LogOut(TAG,
								"tempstr.equals(RocketDial.ACCOUNT_ALL), set RD_Configuration.m_Config_currentAccount to NULL");
				RD_Configuration.m_Config_currentAccount = null;
				RD_Configuration.m_Config_currentAccountType = null;
			} else {
				LogPrint.LogOut(TAG, "Account str not NULL, value = "
						+ account);
				
				RocketDial.parseaccountstrtoconfiguration(account);
			
			}
						
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(self);
			
			/*
			 * ##########################################################
			 * Begin, phone num format
			 * ##########################################################
			 */
			
			String phoneformattype = settings
					.getString("phonenumber_format", "0");
			
			// Format "0" means the format is picked from the system locale. The branches are
			// checked in order, so an en_GB locale matches "en" first and gets 1, not 4. zh_TW
			// skips the Chinese branch and gets 6 from the TW branch, and any other zh locale gets
			// 5.
			if ( phoneformattype != null && phoneformattype.equals("0") )
			{
				RD_Configuration.m_Config_phoneformattype = 0;
				
				Resources resource = getResources();
					Configuration configuration = resource.getConfiguration();
					
					Locale cur = configuration.locale;
					if (cur.getLanguage().equals("en")) {
						LogPrint.LogOut(TAG, "The Locale is ENGLISH");
						RD_Configuration.m_Config_phoneformattype = 1;
					} else if (cur.getLanguage().equals("zh") && !cur.getCountry().equals("TW")) {
						LogPrint.LogOut(TAG, "The Locale is CHINESE");
						RD_Configuration.m_Config_phoneformattype = 5;
					} else if (cur.getLanguage().equals("ru")) {
						LogPrint.LogOut(TAG, "The Locale is RUSSIAN");
						RD_Configuration.m_Config_phoneformattype = 2;
					}  else if (cur.getCountry().equals("GB")) {
						LogPrint.LogOut(TAG, "The Locale is ENGLISH_ENGLAND");
						RD_Configuration.m_Config_phoneformattype = 4;
					} else if (cur.getCountry().equals("TW")) {
						LogPrint.LogOut(TAG, "The Locale is TAIWAN");
						RD_Configuration.m_Config_phoneformattype = 6;
					} else if (cur.getLanguage().equals("uk")) {
						LogPrint.LogOut(TAG, "The Locale is UKRAINE");
						RD_Configuration.m_Config_phoneformattype = 3;
					} else {
						LogPrint.LogOut(TAG, "The Locale is OTHER");
						RD_Configuration.m_Config_phoneformattype = 0;
					}
			}else if ( phoneformattype != null && phoneformattype.equals("1") )
			{
				// Explicit choices 1 to 6 are stored as they are; an unrecognised string leaves
				// the previous value unchanged.
				RD_Configuration.m_Config_phoneformattype = 1;
			}else if ( phoneformattype != null && phoneformattype.equals("2") )
			{
				RD_Configuration.m_Config_phoneformattype = 2;
			}else if ( phoneformattype != null && phoneformattype.equals("3") )
			{
				RD_Configuration.m_Config_phoneformattype = 3;
			}else if ( phoneformattype != null && phoneformattype.equals("4") )
			{
				RD_Configuration.m_Config_phoneformattype = 4;
			}else if ( phoneformattype != null && phoneformattype.equals("5") )
			{
				RD_Configuration.m_Config_phoneformattype = 5;
			}else if ( phoneformattype != null && phoneformattype.equals("6") )
			{
				RD_Configuration.m_Config_phoneformattype = 6;
			}
			else if ( phoneformattype != null && phoneformattype.equals("7") )
			{
				RD_Configuration.m_Config_phoneformattype = 7;
			    // Format 7 also restores the saved custom format and rebuilds the number-pattern
			    // table, in that order.
			    PhoneNumFormatUtil.restoreFormat(self);
			    PhoneNumFormatUtil.initializeNumberPatternHash();
			}

			
			/*
			 * ##########################################################
			 * Begin, general configuration
			 * ##########################################################
			 */
			RD_Configuration.mLocale = settings.getString("list_language", "SYSTEM");
            RD_Configuration.b_Config_Use24hourformat = settings.getBoolean("checkbox_use24hourformat", true);
			
			RD_Configuration.m_Config_calllogdateformat = settings.getString("calllogdateformat", "1");

			RD_Configuration.m_Config_showUSareaCodeinCallHistory = settings.getBoolean("checkbox_showusareacode", true);
			

			// Read here but used by onCreate right after this method returns, so a change takes
			// effect on the next onCreate.
			RD_Configuration.b_Config_EnableAutoRotation = settings.getBoolean("checkbox_enable_autorotation", true);

			RD_Configuration.b_Config_EnableFullScreenMode = settings.getBoolean("checkbox_enable_fullscreenmode", false);
			
			RocketDial.bset_hdphoto_for_bothcalleridanddb= settings.getBoolean("checkbox_set_hdphoto_for_bothcalleridanddb", true);
			
		
			RD_Configuration.b_Config_UseCumstomizedColorForContactItem = settings.getBoolean("checkbox_usecustomizecolorforcontactitems", false);
			
			// Colours are read only when customisation is on; otherwise the earlier
			// RD_Configuration colours stay in place.
			if (RD_Configuration.b_Config_UseCumstomizedColorForContactItem) {
				RD_Configuration.b_Config_EnableTextShadow = settings
						.getBoolean("checkbox_useshadowforitemsandalphabetbar", false);

				try {
					// SharedPreferences.getInt throws if the stored value is not an int. The catch
					// below then restores all three default colours and sets
					// b_Config_2825bugfound.
					RD_Configuration.m_Config_ColorField_Important = settings.getInt("color_for_contact_firstline", Color.WHITE);
					
					RD_Configuration.m_Config_ColorField_LessImportant = settings.getInt("color_for_contact_secondline", Color.parseColor("#929292"));
					RD_Configuration.m_Config_ColorField_Highlight = settings.getInt("color_for_contact_highlight", Color.parseColor("#fa902e"));

				} catch (Exception e) {
					RD_Configuration.b_Config_2825bugfound=true;
					RD_Configuration.m_Config_ColorField_Important = Color.WHITE;
					RD_Configuration.m_Config_ColorField_LessImportant = Color.parseColor("#929292");
					RD_Configuration.m_Config_ColorField_Highlight = Color.parseColor("#fa902e");
				}
			}

		} catch (Exception ex) {
			// An exception stops all later reads, so the remaining fields keep their earlier
			// values.
			LogPrint.LogException(TAG, ex);
		}
	}
}
