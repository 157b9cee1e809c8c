/*
 * Shows an incoming-call screen over the lock screen, and reuses the same screen to preview the
 * caller ID look or to choose the default caller picture, picking the mode from the starting
 * intent. onCreate loads preferences into static fields, inflates one of four layouts by style,
 * and hands off to setupLayout, which wires the answer and decline controls and then fills the
 * picture and the contact card. Contact lookup feeds loadContactPhoto, which sets photoUri or
 * photoBitmap for refreshPhoto; setDefaultPhoto is the fallback everywhere. Call actions come from
 * buttons, the sliding tab, the menu and hardware keys, and touch telephony only while notIncoming
 * and previewMode are both false. Picture choice runs through startActivityForResult with request
 * codes 1, 23 and 3023, and SMS status receivers are paired across onResume and onPause.
 */
package belvenex.rocketdial.listenerservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import belvenex.rocketdial.model.ContactNumber;
import belvenex.rocketdial.model.ContactRecord;
import belvenex.rocketdial.pro.ComonUtils.CallerIDBottomMenu;
import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.ComonUtils.PhotoUtils;
import belvenex.rocketdial.pro.ComonUtils.ResourceWrapper;
import belvenex.rocketdial.pro.ComonUtils.SlidingTab;
import belvenex.rocketdial.pro.ComonUtils.StorageUtils;
import belvenex.rocketdial.pro.ComonUtils.SystemHelper;
import belvenex.rocketdial.pro.ComonUtils.TabTriggerListener;
import belvenex.rocketdial.pro.Logger;
import belvenex.rocketdial.pro.RocketDial;
import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.pro.data.ContactLookup;
import belvenex.rocketdial.pro.data.PhoneLocator;
import belvenex.rocketdial.trail.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Most screen state is static, so a value computed for one caller stays visible to the next
 * instance until it is overwritten; the prepared flag decides whether setupLayout recomputes it or
 * reuses it.
 */
public class CallerID_orig extends Activity implements TabTriggerListener {

	/**
	 * Read from the "list_language" preference, default "SYSTEM", and passed to
	 * RocketDial.applyLanguage in initResources.
	 */
	private static String language;

	/**
	 * Cleared at the end of the incoming-call path in onCreate, after setupLayout has used it, so
	 * the next call starts a fresh lookup.
	 */
	private static ContactRecord contact; // null if the phone number is not
											// found in the database
	private static String phoneNumber;
	/**
	 * Filled only by showPhotoDialog; until then both are zero and the crop intents fall back to a
	 * 96 by 96 output.
	 */
	private static int screenWidth, screenHeight;

	// 0 fullscreen, 1 fullscreen with push buttons, 2 small picture,
	// 3 small picture with push buttons
	private static int style = 0;

	/**
	 * Either the contact's picture from the database or the decoded default picture file;
	 * refreshPhoto shows it when photoUri is null, and onDestroy drops it.
	 */
	private static Bitmap photoBitmap = null;
	/**
	 * Points to a locally stored HD picture; loadContactPhoto clears it and photoBitmap first and
	 * then sets at most one of the two.
	 */
	private static Uri photoUri;

	/**
	 * While true, setupLayout skips the contact lookup, photo loading, organization and location
	 * lookups and shows the cached static values instead; the incoming path in onCreate sets it
	 * back to false after the layout is filled.
	 */
	private static boolean prepared;

	protected boolean answered = false;

	/**
	 * Four canned SMS replies; the preference default "NULLSTR" marks an unset text, which the
	 * incoming path replaces with a string resource.
	 */
	protected static String smsText1, smsText2, smsText3, smsText4;

	private static String organization;
	/**
	 * Text sizes for the name and number fields, overwritten by loadPreferences from the textsize
	 * preferences with these same defaults.
	 */
	private static int nameTextSize = 33;
	private static int phoneTextSize = 22;

	private TextView companyView;
	/**
	 * Always this instance, set at the start of onCreate; listeners use it as their context, and
	 * the catch blocks in onCreate finish it on failure.
	 */
	Activity activity;

	/**
	 * Stops muteRinger from sending its service command and silencing the ringer a second time
	 * while this instance lives.
	 */
	private boolean muted;
	/**
	 * True only in preview and set-photo modes, so Back cannot close a real incoming-call screen.
	 */
	private boolean backAllowed = false;

	/**
	 * Built in initResources; every dialog and menu string comes from it, so initResources must
	 * run before those are shown.
	 */
	static ResourceWrapper resources;
	private static String formattedPhoneNumber;
	/**
	 * Area code location text, cached with the other static values while prepared is true.
	 */
	private static String location;

	private TextView locationView;
	private TextView nameView;

	private ImageView pictureView;
	private RelativeLayout contactInfoLayout;

	private ImageButton speakerButton;
	private ImageButton muteButton;
	private ImageButton callbackButton;
	private ImageButton smsButton;

	private TextView phoneView;

	private TextView bottomMenuText;
	private CallerIDBottomMenu bottomMenu;

	private Button acceptButton;
	private Button declineButton;
	private Context context;
	/**
	 * When true, answer, decline, mute, speaker, SMS and call back do nothing to the phone and the
	 * screen simply finishes instead.
	 */
	boolean notIncoming; // set photo or preview
	boolean previewMode;
	boolean setPhotoMode;
	/**
	 * 1 when the default picture file exists or was just saved, 2 when there is none, 5 when
	 * storage was not writable at save time; only 2 hides the remove option in showPhotoDialog.
	 */
	int photoSource;
	/**
	 * Same object as activity; used as the context for the CallBack intents in startCallBack.
	 */
	private CallerID_orig callerIdActivity;
	private AudioManager audioManager;
	/**
	 * Set together with muted once muteRinger has switched the ringer to silent.
	 */
	protected boolean ringerSilenced = false;

	/**
	 * -1 means no contact ID was given; only the preview path sets it, from the CONTACTID extra.
	 */
	private int contactId = -1;

	/**
	 * Created and registered in onResume, unregistered in onPause, so they receive the sent and
	 * delivered broadcasts of messages sent from this screen.
	 */
	private SmsSentReceiver sentReceiver;
	private SmsDeliveredReceiver deliveredReceiver;

	/**
	 * Directory on external storage where takePhoto asks the camera to write its picture.
	 */
	private static final File cameraDir = new File(Environment
			.getExternalStorageDirectory().toString() + "/DCIM/Camera");
	/**
	 * File handed to the camera in takePhoto and read back when request 3023 returns.
	 */
	private File capturedFile;

	/**
	 * Chooses one of three modes from the intent: set-photo action, preview action or PREVIEWMODE
	 * extra, or a real incoming call. Any exception or OutOfMemoryError during setup closes the
	 * screen rather than leaving it half built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			long onCreateBegin, onCreateEnd;
			onCreateBegin = System.currentTimeMillis();

			// These window flags let the screen appear above the keyguard, wake the display and
			// keep it on while the call rings.
			final Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			Logger.log("CallerID", "in CallerID onCreate");

			activity = this;

			// The window feature must be requested before any setContentView call below, or the
			// platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar

			Intent startingIntent = getIntent();
			final String theAction = startingIntent.getAction();

			// Preview can be started either by the preview action or by this extra on any other
			// intent, so the extra is read before the action is tested.
			previewMode = false;
			if (startingIntent != null) {
				Bundle data = startingIntent.getExtras();
				if (data != null) {
					previewMode = data.getBoolean("PREVIEWMODE");
				}
			}
			// Set-photo mode: the saved style is loaded but then forced to 0, so the fullscreen
			// layout is always used here.
			if (theAction != null && theAction.equals("com.inteligeen.setcalleridphoto")) {
				Logger.log("CallerID", "this is set photo for caller ID intent");
				backAllowed = true;
				phoneNumber = "12345678";
				setPhotoMode = true;
				loadPreferences(activity);
				style = 0;
				callerIdActivity = this;

				// The existence of the default picture file decides photoSource, which in turn
				// decides whether showPhotoDialog offers the remove option.
				try {
					File defaultFile = new File(
							"/sdcard/rocketdial/CallerID_Default.png");
					if (defaultFile.exists()) {
						photoSource = 1;
					} else {
						photoSource = 2;
					}
				} catch (Exception e) {
					Logger.log("CallerID", e);
				}

				// Resources are built before the layout in this branch because showPhotoDialog,
				// called right after setupLayout, needs them for its strings.
				initResources();
				switch (style) {
				case 0:
					setContentView(R.layout.callerid_fullscreen);
					break;
				case 1:
					setContentView(R.layout.callerid_fullscreen_pushbuttons);
					break;
				case 2:
					setContentView(R.layout.callerid_smallpic);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;
				case 3:
					setContentView(R.layout.callerid_smallpic_pushbuttons);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;
				default:
					setContentView(R.layout.callerid_smallpic);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;

				}
				// notIncoming is set only after setupLayout, which does not read it; the click
				// listeners read it later, at click time.
				setupLayout(style);
				showPhotoDialog();
				notIncoming = true;
			} else if ((theAction != null && theAction
					.equals("com.inteligeen.previewcontact")) || previewMode == true) {

				// Preview mode also forces style 0 and takes the contact ID and number from the
				// intent extras.
				Logger.log("CallerID", "this is Caller ID for Preview ");
				style = 0;
				backAllowed = true;
				Intent intent = getIntent();
				Bundle data = intent.getExtras();
				if (data != null) {
					contactId = data.getInt("CONTACTID");
					phoneNumber = data.getString("CONTACT_PHONENUMBER");
				}
				loadPreferences(activity);
				// On Honeycomb and later the shared action bar setting is turned off for this
				// screen.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					AppSettings.hideActionBar = false;

				callerIdActivity = this;
				initResources();
				switch (style) {
				case 0:
					setContentView(R.layout.callerid_fullscreen);
					break;
				case 1:
					setContentView(R.layout.callerid_fullscreen_pushbuttons);
					break;
				case 2:
					setContentView(R.layout.callerid_smallpic);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;
				case 3:
					setContentView(R.layout.callerid_smallpic_pushbuttons);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;
				default:
					setContentView(R.layout.callerid_smallpic);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;
				}
				setupLayout(style);
				notIncoming = true;
			} else {

				Logger.log("CallerID", "this is Caller ID for Real incoming calls ");

				// Preferences are reloaded only when the static values are not already marked as
				// prepared.
				if (prepared == false) {

					Logger.log("CallerID",
							"Not Prepared, start to read Preference ");
					loadPreferences(activity);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						AppSettings.hideActionBar = false;
					}
				} else {
					Logger.log("CallerID", "Preference Prepared Already");
				}
				Logger.log("CallerID", "mStyle = " + style);
				// Unlike the other two branches, the layout is inflated here before initResources
				// runs.
				switch (style) {
				case 0:
					setContentView(R.layout.callerid_fullscreen);
					break;
				case 1:
					setContentView(R.layout.callerid_fullscreen_pushbuttons);
					break;
				case 2:
					setContentView(R.layout.callerid_smallpic);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;
				case 3:
					setContentView(R.layout.callerid_smallpic_pushbuttons);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;
				default:
					setContentView(R.layout.callerid_smallpic);
					getWindow().setBackgroundDrawableResource(
							R.drawable.callerid_background2);
					break;
				}

				// Initialize resources
				AreaCodeService.callerIdActivity = activity;
				initResources();

				// Any canned reply still holding the "NULLSTR" default, or missing entirely, falls
				// back to its predefined string resource.
				if (smsText1 == null || smsText1.equals("NULLSTR")) {
					smsText1 = resources
							.getString(R.string.predefinedsms1);
				}

				if (smsText2 == null || smsText2.equals("NULLSTR")) {
					smsText2 = resources
							.getString(R.string.predefinedsms2);
				}
				if (smsText3 == null || smsText3.equals("NULLSTR")) {
					smsText3 = resources
							.getString(R.string.predefinedsms3);
				}
				if (smsText4 == null || smsText4.equals("NULLSTR")) {
					smsText4 = resources
							.getString(R.string.predefinedsms4);
				}

				callerIdActivity = this;

				// The caller's number comes from the CONTACT_PHONENUMBER extra and is formatted
				// once for display; both are static and used by setupLayout and the call actions.
				phoneNumber = getIntent().getStringExtra("CONTACT_PHONENUMBER");
				formattedPhoneNumber = Common.formatNumber(phoneNumber, true, true);

				Logger.log("CallerID", "Get mphonenumber = " + phoneNumber);
				Logger.log("CallerID", "formated_phonenumber_shown = "
						+ formattedPhoneNumber);
				Logger.log("CallerID", "location_Str = " + location);

				// The layout is filled first, then prepared and contact are reset so the following
				// call looks everything up again.
				setupLayout(style);
				prepared = false;
				contact = null;
				onCreateEnd = System.currentTimeMillis();
				Logger.log("CallerID", "!!!!!!!!OnCreate used time = " + (onCreateEnd -
						onCreateBegin));
			}

		} catch (Exception e) {
			Logger.log("CallerID", e);
			Logger.log("CallerID", e.getMessage());
			if (activity != null)
				activity.finish();
		} catch (OutOfMemoryError E) {
			E.printStackTrace();
			Logger.log("CallerID", E.getMessage());
			if (activity != null)
				activity.finish();

		}

	}

	/**
	 * Wires the controls for the given style, then fills the picture and then the contact card.
	 * The picture and card phases each have their own try, so a failure in one still lets the
	 * other run; an OutOfMemoryError anywhere only requests garbage collection and leaves the
	 * screen partly filled.
	 */
	private void setupLayout(int layoutStyle) {

		try {

			Logger.log("CallerID", "Start to call doFill");
			audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			// Styles 0 and 2 use the sliding tab and the bottom menu bar; the button-menu and
			// push-button containers may not exist in these layouts, hence the null checks before
			// hiding them.
			switch (layoutStyle) {
			case 0:
			case 2:
				LinearLayout hiddenButtonMenu = (LinearLayout) findViewById(R.id.style_callerid_buttonmenu_layout);

				if (hiddenButtonMenu != null)
					hiddenButtonMenu.setVisibility(View.GONE);
				LinearLayout hiddenPushButtons = (LinearLayout) findViewById(R.id.caller_id_pushbuttons);

				if (hiddenPushButtons != null)
					hiddenPushButtons.setVisibility(View.GONE);

				SlidingTab slidingTab = (SlidingTab) findViewById(R.id.tab_selector);
				// This activity is the trigger listener, so dragging a handle calls onTrigger with
				// 1 for the left (answer) side and 2 for the right (decline) side.
				slidingTab.setHoldAfterTrigger(true, false);
				slidingTab.setLeftHintText(R.string.callerid_answeracall);
				slidingTab.setLeftTabResources(
						R.drawable.ic_jog_dial_answer,
						R.drawable.jog_tab_target_green,
						R.drawable.jog_tab_bar_left_answer,
						R.drawable.jog_tab_left_answer);
				slidingTab.setOnTriggerListener(this);
				slidingTab.setRightTabResources(
						R.drawable.ic_jog_dial_decline,
						R.drawable.jog_tab_target_red,
						R.drawable.jog_tab_bar_right_decline,
						R.drawable.jog_tab_right_decline);

				// the sliding tab is set up a second time
				slidingTab = (SlidingTab) findViewById(R.id.tab_selector);
				slidingTab.setHoldAfterTrigger(true, false);
				slidingTab.setLeftHintText(R.string.callerid_answeracall);
				slidingTab.setLeftTabResources(
						R.drawable.ic_jog_dial_answer,
						R.drawable.jog_tab_target_green,
						R.drawable.jog_tab_bar_left_answer,
						R.drawable.jog_tab_left_answer);
				slidingTab.setOnTriggerListener(this);
				slidingTab.setRightTabResources(
						R.drawable.ic_jog_dial_decline,
						R.drawable.jog_tab_target_red,
						R.drawable.jog_tab_bar_right_decline,
						R.drawable.jog_tab_right_decline);

				// The bottom bar carries the speaker, mute, call back and SMS buttons, wired by
				// bindButtons.
				bottomMenu = (CallerIDBottomMenu) findViewById(R.id.callerid_bottombar_menulist);
				bottomMenuText = (TextView) bottomMenu
						.findViewById(R.id.callerid_bottommenu_text);
				bottomMenuText.setText(resources
						.getString(R.string.calleridmessage));
				bindButtons(bottomMenu);
				break;
			// Styles 1 and 3 use visible push buttons: accept answers and opens the dialer,
			// decline ends the call or just closes the screen in the other modes.
			case 1:
			case 3:

				LinearLayout buttonMenu = (LinearLayout) findViewById(R.id.style_callerid_buttonmenu_layout);

				if (buttonMenu != null)
					buttonMenu.setVisibility(View.VISIBLE);
				LinearLayout pushButtons = (LinearLayout) findViewById(R.id.caller_id_pushbuttons);

				if (pushButtons != null)
					pushButtons.setVisibility(View.VISIBLE);

				acceptButton = (Button) findViewById(R.id.callerid_accept);

				acceptButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Logger.log(
								"CallerID",
								" ~~~~~~~Accept call button Clicked ~~~~~~~~~~~");
						try {
							answerCall();
							goToDialer();

						} catch (Exception e) {
							Logger.log("CallerID", e);
							Logger.log("CallerID", e.getMessage());
						}
					}
				});

				declineButton = (Button) findViewById(R.id.callerid_decline);

				declineButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!notIncoming && !previewMode) {
							try {

								endCall();

							} catch (Exception e) {
								Logger.log("CallerID", e);
								Logger.log("CallerID", e.getMessage());
							}
						} else {
							// no telephone call, just leave this activity
							activity.finish();
						}
					}
				});
				bindButtons(buttonMenu);
				break;

			}

			long pictureBegin, pictureEnd;
			// Init Picture View
			Logger.log("CallerID", "Start to initCallerID Picture");
			pictureBegin = System.currentTimeMillis();
			// The label lets a failed lookup by contact ID leave the block early, skipping the
			// photo without throwing; the picture then keeps whatever the layout set.
			pictureInit:
			try {
				pictureView = (ImageView) findViewById(R.id.caller_id_picture);

				if (previewMode) {
					Logger.log("CallerID", "In Preview Mode, set Default Photo");
					if (style == 2 || style == 3) {
						pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						this.setDefaultPhoto();
					} else {
						setDefaultPhoto();
					}
				} else {

					// A contact ID with an empty number is looked up by ID; otherwise the number
					// is used. On the incoming path contactId is always -1, so the lookup is by
					// number.
					if (!setPhotoMode && !previewMode && !prepared) {

						if (contactId != -1) {
							if (phoneNumber == null
									|| phoneNumber
											.equals("")) {
								contact = ContactLookup.findContactById(
										activity, contactId);
								if (contact == null) {
									Logger.log("CallerID",
											"Fail to find contact, something wrong");
									break pictureInit;
								} else {
									Logger.log("CallerID", "Found  contact");
								}
							} else {
								contact = ContactLookup.findContactByNumber(
										activity, phoneNumber, 2);
							}
						} else {
							// no contact id, look the contact up by its number
							contact = ContactLookup.findContactByNumber(
									activity, phoneNumber, 2);
						}
					}

					// A found contact gets its picture loaded, unless prepared, and shown; an
					// unknown caller gets the default picture, fitted whole in the small-picture
					// styles 2 and 3.
					if (contact != null) { // found the contact
						Logger.log("CallerID", "mContact is not NULL ");
						if (!prepared) {
							loadContactPhoto(activity);
						}
						refreshPhoto();
					} else {
						Logger.log("CallerID", "contact not  found ");

						if (style == 2 || style == 3) {
							pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							this.setDefaultPhoto();
						} else {
							setDefaultPhoto();
						}
					}
				}
			} catch (Exception e) {
				Logger.log("CallerID", e);
			}
			pictureEnd = System.currentTimeMillis();
			Logger.log("CallerID", "@#@### InitcallerIDPicture used time= "
					+ (pictureEnd - pictureBegin));

			long infoEnd;
			// Init Contact Info
			try {
				locationView = (TextView) findViewById(R.id.callerid_areacodelocation);
				contactInfoLayout = (RelativeLayout) findViewById(R.id.callerid_contactinfo);
				if (contactInfoLayout == null)
					Logger.log("CallerID", "mcallerid_contactinfo is NULL");
				companyView = (TextView) findViewById(R.id.callerid_callercompany);
				if (companyView == null)
					Logger.log("CallerID", "mcallerid_callercompany is NULL");
				phoneView = (TextView) findViewById(R.id.callerid_callerphonenumber);
				if (phoneView == null)
					Logger.log("CallerID", "mcallerid_callerphonenumber is NULL");

				nameView = (TextView) findViewById(R.id.callerid_callername);
				if (nameView == null)
					Logger.log("CallerID", "mcallerid_callername is NULL");

				// Preview fills the card with fixed sample text and hides the location field.
				if (previewMode) {
					// sample contact card for the preview
					contactInfoLayout.setVisibility(View.VISIBLE);
					nameView.setVisibility(View.VISIBLE);
					nameView.setTextSize(nameTextSize);
					nameView.setText("Jane Doe");
					locationView.setVisibility(View.GONE);
					phoneView.setVisibility(View.VISIBLE);
					phoneView.setTextColor(Color.WHITE);
					phoneView.setText("555-010-0199");
					companyView.setText("IBM Corp");
					companyView.setVisibility(View.VISIBLE);
				} else {

					// For an unknown caller the formatted number is shown in the larger name field
					// and the number field stays invisible; with no number both are hidden.
					if (contact == null) { // This is a unknown contact.
						Logger.log("CallerID", "This is Unknown Contact ");
						contactInfoLayout.setVisibility(View.VISIBLE);
						nameView.setVisibility(View.VISIBLE);
						phoneView.setVisibility(View.INVISIBLE);

						nameView.setTextSize(nameTextSize);
						nameView.setTextColor(Color.WHITE);
						if (formattedPhoneNumber != null) {
							Logger.log("CallerID",
									"Unknown Contact, Set Phone Number field to "
											+ formattedPhoneNumber);
							nameView.setVisibility(View.VISIBLE);
							// the number is shown in the name field
							nameView.setText(formattedPhoneNumber);

							phoneView.setTextColor(Color.WHITE);
						} else {
							Logger.log("CallerID",
									"Unknown Contact, formated_phonenumber_shown is null, hide Call Phone Number field ");
							nameView.setVisibility(View.INVISIBLE);
						}
					} else { // This is a known contact found in phone book.
						Logger.log("CallerID", "This is Known  Contact ");
						contactInfoLayout.setVisibility(View.VISIBLE);
						nameView.setVisibility(View.VISIBLE);
						nameView.setText(contact.displayName);
						nameView.setTextSize(nameTextSize);
						nameView.setTextColor(Color.WHITE);
						if (formattedPhoneNumber != null) {
							phoneView.setVisibility(View.VISIBLE);
							Logger.log("CallerID",
									"Knwon Contact, Set Phone Number field to "
											+ formattedPhoneNumber);
							phoneView.setText(formattedPhoneNumber);
							phoneView.setTextSize(phoneTextSize);
							phoneView.setTextColor(Color.WHITE);
						} else {
							Logger.log("CallerID",
									"Knwon Contact, phone number is null ");
							phoneView.setVisibility(View.INVISIBLE);
						}
					}

					// Organization is looked up by number only when not prepared; a null result
					// hides the company field.
					if (!prepared) {
						organization = ContactLookup.getOrganization(activity, phoneNumber);
					}

					Logger.log("CallerID", "Organization_out is " + organization);

					if (organization != null) {
						companyView.setText(organization);
						companyView.setVisibility(View.VISIBLE);
					} else {
						companyView.setVisibility(View.GONE);
					}

					// geographic location of the number
					if (AreaCodeService.areaCodeEnabled == false) {
						locationView.setVisibility(View.GONE);
					} else {

						if (!prepared) {
							if (!PhoneLocator.databaseLoaded) {
								if (AppSettings.areaCodeCountry == 0) {
									PhoneLocator.loadDatabase(activity, "USA");
								} else if (AppSettings.areaCodeCountry == 1) {
									PhoneLocator.loadDatabase(activity, "UK");
								} else if (AppSettings.areaCodeCountry == 2) {
									PhoneLocator.loadDatabase(activity, "CHINA");
								}
							}
							location = PhoneLocator.getLocation(activity,
									phoneNumber);

						}

						Logger.log("CallerID", "location_Str is " + location);

						// A null or empty location hides the field so the card has no blank line.
						if (location == null || location.equals(""))
							locationView.setVisibility(View.GONE);
						else {
							locationView.setText(location);
							locationView.setVisibility(View.VISIBLE);
							locationView.setTextColor(Color.WHITE);
						}
					}
				}
			} catch (Exception e) {
				Logger.log("CallerID", e);
			}
			infoEnd = System.currentTimeMillis();
			Logger.log("CallerID", "@#@### InitContactInfoCard used time= "
					+ (infoEnd - pictureEnd));

		}
		catch (Exception e) {

			Logger.log("CallerID", e);
		} catch (OutOfMemoryError E) {
			Logger.log("CallerID", "Out of Memory");
			System.gc(); // try to get some memory by running GC
		}

	}

	/**
	 * initialize the resources available to this activity.
	 */
	private void initResources() {
		// Rebuilds the resource wrapper from this activity's assets, display metrics and
		// configuration, then applies the chosen language. Must run before any resources.getString
		// call in dialogs or menus.
		try {
			resources = new ResourceWrapper(getResources().getAssets(),
					getResources().getDisplayMetrics(), getResources()
							.getConfiguration());
			ResourceWrapper.setBaseResources(getResources());
			context = getApplicationContext();
			RocketDial.applyLanguage(activity, language, false);
		} catch (Exception e) {
			Logger.log("CallerID", e);
			Logger.log("CallerID", e.getMessage());
		}

	}

	/**
	 * Copies the default SharedPreferences into this class's statics and into AppSettings. The
	 * style is parsed from a string; a non-numeric value throws, and the catch below then skips
	 * every later setting, leaving their earlier values.
	 */
	private static void loadPreferences(Context context) {
		try {
			SharedPreferences preference = PreferenceManager
					.getDefaultSharedPreferences(context);

			language = preference.getString(
					"list_language", "SYSTEM");

			String callernumberformat;
			String choosestyle = preference.getString(
					"choose_callerid_style", "2");

			if (choosestyle != null) {
				style = Integer.parseInt(choosestyle);
			}
			callernumberformat = preference.getString(
					"phonenumber_format", "0");

			// Format "0" follows the system locale. Language is tested before country, so en_GB
			// gets 1, not 4, while a non-English locale in GB gets 4; zh_TW skips the Chinese
			// branch and gets 6 from the TW test.
			if (callernumberformat != null && callernumberformat.equals("0")) {
				// format follows the system locale
				AppSettings.phoneNumberFormat = 0;

				Locale currentLocale = context.getResources()
						.getConfiguration().locale;

				if (currentLocale.getLanguage().equals("en")) {
					Logger.log("CallerID", "The Locale is ENGLISH");
					AppSettings.phoneNumberFormat = 1;
				} else if (currentLocale.getLanguage().equals("zh") && !currentLocale.getCountry().equals("TW")) {
					Logger.log("CallerID", "The Locale is CHINESE");
					AppSettings.phoneNumberFormat = 5;
				} else if (currentLocale.getLanguage().equals("ru")) {
					Logger.log("CallerID", "The Locale is RUSSIAN");
					AppSettings.phoneNumberFormat = 2;
				} else if (currentLocale.getCountry().equals("GB")) {
					Logger.log("CallerID", "The Locale is ENGLISH_ENGLAND");
					AppSettings.phoneNumberFormat = 4;
				} else if (currentLocale.getCountry().equals("TW")) {
					Logger.log("CallerID", "The Locale is TAIWAN");
					AppSettings.phoneNumberFormat = 6;
				} else if (currentLocale.getLanguage().equals("uk")) {
					Logger.log("CallerID", "The Locale is UKRAINE");
					AppSettings.phoneNumberFormat = 3;
				} else {
					Logger.log("CallerID", "The Locale is OTHER");
					AppSettings.phoneNumberFormat = 0;
				}
			} else if (callernumberformat != null
					&& callernumberformat.equals("1")) {
				AppSettings.phoneNumberFormat = 1;
			} else if (callernumberformat != null
					&& callernumberformat.equals("2")) {
				AppSettings.phoneNumberFormat = 2;
			} else if (callernumberformat != null
					&& callernumberformat.equals("3")) {
				AppSettings.phoneNumberFormat = 3;
			} else if (callernumberformat != null
					&& callernumberformat.equals("4")) {
				AppSettings.phoneNumberFormat = 4;
			} else if (callernumberformat != null
					&& callernumberformat.equals("5")) {
				AppSettings.phoneNumberFormat = 5;
			} else if (callernumberformat != null
					&& callernumberformat.equals("6")) {
				AppSettings.phoneNumberFormat = 6;
			} else if (callernumberformat != null
					&& callernumberformat.equals("7")) {
				// Format 7 also needs SystemHelper to be initialized and updated.
				AppSettings.phoneNumberFormat = 7;
				SystemHelper.init(context);
				SystemHelper.update();

			}

			// The answer-call workaround is on unless the user turned it off.
			Common.htcAnswerCallWorkaround = preference.getBoolean(
					"checkbox_htc_answercall_workaround", true);

			nameTextSize = preference
					.getInt("textsize_for_calleridnamefield", 33);
			phoneTextSize = preference.getInt(
					"textsize_for_calleridphonenumberfield", 22);

			smsText1 = preference
					.getString("editbox_callerid_sms1", "NULLSTR");
			smsText2 = preference
					.getString("editbox_callerid_sms2", "NULLSTR");
			smsText3 = preference
					.getString("editbox_callerid_sms3", "NULLSTR");
			smsText4 = preference
					.getString("editbox_callerid_sms4", "NULLSTR");

		} catch (Exception ex) {
			Logger.log("CallerID", ex);
		}
	}

	/**
	 * Builds a crop intent for the default photo picker, sized to the screen.
	 */
	public static Intent createPickPhotoIntent() {
		// Asks any picker for a cropped image returned as a bitmap, its short side capped at 240.
		// For a 480 by 800 screen: outputX 480, outputY 800; 480 exceeds 240, so outputY becomes
		// (800 / 480) * 240 = 400 and outputX 240. A landscape 800 by 480 screen is swapped first
		// and gives the same 240 by 400. With zero dimensions each falls back to 96.
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		int outputX, outputY;
		photoPickerIntent.setType("image/*");

		photoPickerIntent.putExtra("crop", "true");

		if ((screenWidth) < (screenHeight)) {
			outputX = screenWidth;
			outputY = screenHeight;
		} else {
			outputX = screenHeight;
			outputY = screenWidth;

		}
		if (outputX > 240) {

			outputY = (int) (((float) outputY / outputX) * 240);
			outputX = 240;
		}

		if (screenWidth != 0) {
			Logger.log("CallerID", "User outputX = " + outputX);
			photoPickerIntent.putExtra("outputX", outputX);
		} else {
			Logger.log("CallerID", "User outputX = 96");
			photoPickerIntent.putExtra("outputX", 96);
		}

		if (screenHeight != 0) {
			Logger.log("CallerID", "User outputY = " + outputY);
			photoPickerIntent.putExtra("outputY", outputY);
		} else {
			Logger.log("CallerID", "User outputY = 96");
			photoPickerIntent.putExtra("outputY", 96);
		}
		photoPickerIntent.putExtra("return-data", true);

		return photoPickerIntent;
	}

	/**
	 * Shows photoUri or photoBitmap when exactly one is set, with CENTER_CROP for fullscreen
	 * styles and FIT_CENTER for small-picture ones. When neither or both are set, and when
	 * decoding fails or runs out of memory, the default picture is shown instead.
	 */
	private void refreshPhoto() {

		try {

			Logger.log("CallerID", "In function refreshPhotoOnImage");

			if (photoUri == null && photoBitmap == null) {
				if (style == 2 || style == 3) {
					pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					this.setDefaultPhoto();
				} else {
					setDefaultPhoto();

				}
			} else if (photoUri != null && photoBitmap == null) {
				pictureView.setVisibility(View.VISIBLE);

				if (style == 2 || style == 3) {
					pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				try {
					pictureView.setImageURI(photoUri);
				} catch (Exception e) {
					setDefaultPhoto();

				} catch (OutOfMemoryError E) {
					setDefaultPhoto();

				}

			} else if (photoUri == null && photoBitmap != null) {
				pictureView.setVisibility(View.VISIBLE);

				if (style == 2 || style == 3) {
					pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				try {
					pictureView.setImageBitmap(photoBitmap);
				} catch (Exception e) {
					setDefaultPhoto();
				} catch (OutOfMemoryError E) {
					setDefaultPhoto();
				}

			} else {

				if (style == 2 || style == 3) {
					pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					this.setDefaultPhoto();
				} else {
					setDefaultPhoto();
				}
			}

		} catch (Exception e) {
			Logger.log("CallerID", e);
		}
	}

	/**
	 * Ends the call only on a real incoming call; exceptions from the telephony helper are logged,
	 * not thrown.
	 */
	final void endCall() {
		if (notIncoming == false && previewMode == false) {
			try {
				Common.endCall();
			} catch (Exception e) {
				Logger.log("CallerID", e);
			}
		}
	}

	/**
	 * Answers only on a real incoming call; the follow-up afterAnswerCall step runs unless
	 * AreaCodeService reports its answer workaround is active.
	 */
	final void answerCall() {
		if (notIncoming == false && previewMode == false) {
			try {
				Common.answerCall(getApplicationContext());

				if (AreaCodeService.answerWorkaround == false) {
					Common.afterAnswerCall();
				}

			} catch (Exception e) {
				Logger.log("CallerID", e);
			}

		}

	}

	/**
	 * Brings up the dialer in a new task with BOOT_EXIT set, used after answering so the in-call
	 * UI is the dialer rather than this screen.
	 */
	final void goToDialer() {
		try {
			Logger.log("CallerID", "In call call_end_goto_dialer");
			Intent dialerIntent = new Intent(activity, RocketDial.class);
			dialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putBoolean("BOOT_EXIT", true);
			dialerIntent.putExtras(bundle);
			activity.startActivity(dialerIntent);
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}

	}

	/**
	 * Searches in order: an HD picture by the contact's lookup key, then one by each of the
	 * contact's numbers, then the photo stored in the contacts database by photoId. HD files are
	 * tried only when storage is available. Returns true only when an HD URI was found; on any
	 * exception it returns false with whatever was set so far.
	 */
	private static boolean loadContactPhoto(Context context) {
		boolean uselocalHD;
		try {

			uselocalHD = false;

			Logger.log("CallerID", "contact is found , start to initializePhotoBitmap");

			// Both are cleared first so a previous caller's picture cannot leak into this one.
			photoBitmap = null;
			photoUri = null;

			if (contact != null) {

				if (StorageUtils.isStorageAvailable(false)) {
					// HD image stored for the contact on the SD card
					photoUri = PhotoUtils.getHdPhotoUriByKey(contact.lookupKey);
					if (photoUri != null) {
						uselocalHD = true;
					}
					if (uselocalHD == false) {
						ArrayList<ContactNumber> list = ContactLookup
								.getNumbersForLookupKey(context, contact.lookupKey, true);
						if (list != null) {
							int size = list.size();

							for (int phoneIndex = 0; phoneIndex < size; ++phoneIndex) {
								photoUri = PhotoUtils
										.getHdPhotoUriByNumber(list.get(phoneIndex).number);
								if (photoUri != null) {
									uselocalHD = true;
									break;
								}
							}
						}
					}
				}

				if (!uselocalHD) {
					Logger.log("CallerID", "uselocalHD = " + uselocalHD
							+ " Load Picture from DataBase");
					long loadPhotoBeginTime = System.currentTimeMillis();
					photoBitmap = PhotoUtils.loadPhotoFromDatabase(context,
							contact.photoId);
					long loadPhotoEndTime = System.currentTimeMillis();
					if (photoBitmap == null) {
						Logger.log("CallerID",
								"Failt to load picture from database,used time = "
										+ (loadPhotoEndTime - loadPhotoBeginTime));
					} else {
						Logger.log("CallerID",
								" load picture from database success,used time =  "
										+ (loadPhotoEndTime - loadPhotoBeginTime));
					}
				}
			} else {
				photoBitmap = null;
				photoUri = null;
			}

		} catch (Exception E) {
			Logger.log("CallerID", E);
			uselocalHD = false;
		}
		return uselocalHD;
	}

	/**
	 * OK in the picker-offer dialog opens the generic system picker with request code 1, not the
	 * companion picker.
	 */
	final class PickerOkListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			try {
				startActivityForResult(createPickPhotoIntent(), 1);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(CallerID_orig.this,
						R.string.photoPickerNotFoundText, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Later just dismisses the dialog; the offer appears again on the next pick.
	 */
	final class PickerLaterListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {

		}
	}

	/**
	 * Never-ask stores the flag that pickPhoto checks, then opens the generic picker; afterwards
	 * pickPhoto goes straight to the generic picker without the dialog.
	 */
	final class NeverAskListener implements
			DialogInterface.OnClickListener {

		private final SharedPreferences sharedPreferences;

		NeverAskListener(SharedPreferences sharedPreferences) {
			this.sharedPreferences = sharedPreferences;
		}

		public void onClick(DialogInterface dialog, int which) {

			try {

				SharedPreferences.Editor editor = sharedPreferences.edit();

				editor.putBoolean("ASKEDFORROCKETPHOTOPICKER", true);
				// commit writes the flag synchronously, so it is stored before the picker starts.
				editor.commit();
				startActivityForResult(
						CallerID_orig.createPickPhotoIntent(), 1);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(CallerID_orig.this,
						R.string.photoPickerNotFoundText, Toast.LENGTH_LONG)
						.show();

			}
		}
	}

	/**
	 * Looks up the four optional action buttons inside the given container; a button missing from
	 * the layout is logged and left unwired.
	 */
	private void bindButtons(ViewGroup buttonmenu) {
		try {
			speakerButton = (ImageButton) buttonmenu
					.findViewById(R.id.callerid_speaker);
			if (speakerButton == null) {
				Logger.log("CallerID", "mbuttoncallerid_silent is NULL");
			} else {
				speakerButton
						.setOnClickListener(new ImageButton.OnClickListener() {
							public void onClick(View v) {
								enableSpeaker();
							}

						});
			}

			muteButton = (ImageButton) buttonmenu
					.findViewById(R.id.callerid_mute);
			if (muteButton == null) {
				Logger.log("CallerID", "mbuttoncallerid_silent is NULL");
			} else {
				muteButton.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View v) {
						muteRinger();
					}

				});
			}

			callbackButton = (ImageButton) buttonmenu
					.findViewById(R.id.callerid_callback);
			if (callbackButton == null) {
				Logger.log("CallerID", "mbuttoncallerid_silent is NULL");
			} else {
				callbackButton
						.setOnClickListener(new ImageButton.OnClickListener() {
							public void onClick(View v) {
								startCallBack();

							}

						});
			}

			smsButton = (ImageButton) buttonmenu
					.findViewById(R.id.callerid_sms);
			if (smsButton == null) {
				Logger.log("CallerID", "mbuttoncallerid_sms is NULL");
			} else {
				smsButton.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View v) {
						showSmsDialog();
					}

				});
			}
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}
	}

	/**
	 * Back is swallowed on a real incoming call so the ringing screen cannot be dismissed by
	 * accident.
	 */
	@Override
	public void onBackPressed() {
		if (backAllowed) {
			super.onBackPressed();
		}
	}

	/**
	 * Drops the static reference to the bitmap so the class does not hold the picture after the
	 * screen closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		photoBitmap = null;
		System.gc();

	}

	/**
	 * Handled keys still fall through to super.onKeyUp unless a non-call mode returns true early.
	 * END ends the call only while not already in a call, so during an active call the key is left
	 * to the system; CALL answers and opens the dialer.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
				if (notIncoming || previewMode) {
					return true;
				}
				if (!Common.isInCall()) {
					Logger.log("CallerID", "Not in a call ");
					endCall();
				}
				Logger.log("CallerID", "In a call, do nothing ");
			}

			else if (keyCode == KeyEvent.KEYCODE_CALL) {
				if (notIncoming || previewMode) {
					return true;
				}
				answerCall();
				goToDialer();
			} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
				if (notIncoming || previewMode) {
					// no telephone call, swallow the key
					return true;
				}
			}
		} catch (Exception E) {
			Logger.log("CallerID", E);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Non-call modes get only the set-default-picture item (id 1); an incoming call gets ids 10 to
	 * 15, matched by onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (notIncoming) {
			menu.add(0, 1, 0, resources
					.getString(R.string.intent_set_callerid_default_background_picture));
		} else {
			menu.add(0, 10, 0, resources.getString(R.string.description_target_answer));
			menu.add(0, 11, 0, resources.getString(R.string.description_target_decline));
			menu.add(0, 12, 0, resources.getString(R.string.mute));
			menu.add(0, 13, 0, resources.getString(R.string.answer_with_speaker_on));
			menu.add(0, 14, 0, resources.getString(R.string.sendtextmessage));
			menu.add(0, 15, 0, resources.getString(R.string.callback));
		}
		return true;
	}

	/**
	 * Unknown item ids return false so the framework can handle them; exceptions from an action
	 * are logged and still count as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		try {
			switch (item.getItemId()) {
			case 1:
				showPhotoDialog();
				break;
			case 10:
				answerCall();
				goToDialer();
				break;
			case 11:
				endCall();
				break;
			case 12:
				muteRinger();
				break;
			case 13:
				enableSpeaker();
				break;
			case 14:
				showSmsDialog();
				break;
			case 15:
				startCallBack();
				break;
			default:
				handled = false;
				break;
			}
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}
		return handled;
	}

	/**
	 * Unregisters both receivers each time the screen leaves the foreground, matching the
	 * registration in onResume.
	 */
	@Override
	protected void onPause() {
		try {
			if (sentReceiver != null) {
				unregisterReceiver(sentReceiver);
			}
			if (deliveredReceiver != null) {
				unregisterReceiver(deliveredReceiver);
			}
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}
		System.gc();
		super.onPause();
	}

	/**
	 * Registers fresh receivers on every resume; onPause unregisters them, so only one pair is
	 * active at a time.
	 */
	@Override
	protected void onResume() {
		try {
			IntentFilter sentFilter = new IntentFilter(Common.SMS_SENT_ACTION);
			sentReceiver = new SmsSentReceiver(this);
			registerReceiver(sentReceiver, sentFilter);
			IntentFilter deliveredFilter = new IntentFilter(Common.SMS_DELIVERED_ACTION);
			deliveredReceiver = new SmsDeliveredReceiver(this);
			registerReceiver(deliveredReceiver, deliveredFilter);
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}
		super.onResume();
	}

	/**
	 * Handle 1 answers without opening the dialer, unlike the accept button; handle 2 ends the
	 * call only if not already in a call. In the other modes either handle just closes the screen.
	 */
	@Override
	public final void onTrigger(int whichHandle) {
		try {
			if (whichHandle == 1) {
				if (!notIncoming && !previewMode) {
					answerCall();
				} else {
					this.activity.finish();
				}
			} else if (whichHandle == 2) {
				if (!notIncoming && !previewMode) {
					if (!Common.isInCall()) {
						Logger.log("CallerID", "Not in a call ");
						endCall();
					}
					Logger.log("CallerID", "In a call, do nothing ");
				} else {
					this.activity.finish();
				}
			}
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}
	}

	/**
	 * Measures the screen first so the crop intents built later get real sizes. The item order
	 * matters: PhotoOptionsListener maps index 0 to the album, 1 to the camera and 2 to removing
	 * the default picture.
	 */
	private void showPhotoDialog() {
		try {

			String dialogOperations[];

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			Logger.log("CallerID", " Get Screen width = " + screenWidth
					+ " Screen Height = " + screenHeight);

			// no user defined default picture yet, nothing to remove
			if (photoSource == 2) {
				dialogOperations = new String[] {
						resources.getString(R.string.album),
						resources.getString(R.string.takephoto) };
			} else {
				dialogOperations = new String[] {
						resources.getString(R.string.album),
						resources.getString(R.string.takephoto),
						resources.getString(R.string.remove_userdefined_default) };
			}

			AlertDialog.Builder choosephotodialog = new AlertDialog.Builder(
					activity);
			choosephotodialog
					.setTitle(
							resources
									.getString(R.string.dialogtitle_choosenumber))
					.setItems(dialogOperations, new PhotoOptionsListener()).create().show();
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}
	}

	/**
	 * getApplicationInfo throws when the package is absent, which leaves found false.
	 */
	private boolean isRocketPhotoPickerInstalled() {
		boolean found = false;
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo(
					"com.inteligeen.gallery", 0);
			found = true;
		} catch (Exception E) {
			Logger.log("CallerID", E);
		}
		return found;
	}

	/**
	 * Offers the four canned replies plus a fifth item that opens the messaging app;
	 * SmsTextListener relies on that index order.
	 */
	protected final void showSmsDialog() {
		if (!notIncoming && !previewMode && !setPhotoMode) {
			try {
				try {
					String[] TEXTS = {
							CallerID_orig.smsText1,
							CallerID_orig.smsText2,
							CallerID_orig.smsText3,
							CallerID_orig.smsText4,
							resources
									.getString(R.string.hint_write_message_context) };
					AlertDialog.Builder alert = new AlertDialog.Builder(
							activity);

					alert.setTitle(resources
							.getString(R.string.sendtextmessage));

					alert.setItems(
							TEXTS,
							new SmsTextListener(phoneNumber));

					alert.create().show();

				} catch (Exception e) {
					Logger.log("CallerID", e);
				}

			} catch (Exception e) {
				Logger.log("CallerID", e);
				Logger.log("CallerID", e.getMessage());
			}
		}
	}

	/**
	 * First sends command 6 with the number to AreaCodeService, ends the ringing call if not yet
	 * in one, then calls back by callbackMode: 0 opens the dialer with the number, 1 asks for
	 * confirmation, 2 and 3 start CallBack with delay values 3 and 8. Any other mode does nothing
	 * further.
	 */
	protected final void startCallBack() {
		if (notIncoming == false && previewMode == false) {
			if (setPhotoMode == false) {
				try {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("COMMAND", 6);
					bundle.putString("CONTACT_PHONENUMBER", phoneNumber);
					intent.putExtras(bundle);
					intent.setAction("custom.action.AreaCodeService");
					activity.startService(intent);

				} catch (Exception e) {
					Logger.log("CallerID", e);
				}

				try {

					if (!Common.isInCall()) {
						Logger.log("CallerID", "Not in a call ");
						endCall();
					}
					Logger.log("CallerID", "In a call, do nothing ");

					Logger.log("CallerID",
							"mcallerid_callback_button button clicked ");

					switch (AreaCodeService.callbackMode) {
					case 0: { // call directly
						try {
							Intent calltask = new Intent(
									activity, RocketDial.class);

							calltask.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);

							Bundle bundle = new Bundle();
							bundle.putString("CONTACT_PHONENUMBER",
									phoneNumber);
							calltask.putExtras(bundle);
							activity.startActivity(calltask);
						}
						catch (Exception e) {
							Logger.log("CallerID", e);
							Logger.log("CallerID", e.getMessage());
						}
					}
						break;
					case 1: { // call after confirmation
						// The flag is set before the confirmed call so CallConfirm can tell it
						// came from this screen.
						CallConfirm.fromCallerId = true;
						Common.callWithConfirm(activity, phoneNumber);
					}
						break;
					case 2: { // call back after 3 delay units
						try {
							Intent calltask = new Intent(
									callerIdActivity, CallBack.class);
							calltask.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							Bundle bundle = new Bundle();
							bundle.putInt("CALLBACK_DELAY", 3);
							bundle.putString("CALLBACK_NUMBER",
									phoneNumber);
							calltask.putExtras(bundle);
							activity.startActivity(calltask);
						}
						catch (Exception e) {
							Logger.log("CallerID", e);
							Logger.log("CallerID", e.getMessage());
						}
					}
						break;
					case 3: { // call back after 8 delay units
						try {
							Intent calltask = new Intent(
									callerIdActivity, CallBack.class);
							calltask.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							Bundle bundle = new Bundle();
							bundle.putInt("CALLBACK_DELAY", 8);
							bundle.putString("CALLBACK_NUMBER",
									phoneNumber);
							calltask.putExtras(bundle);
							activity.startActivity(calltask);
						}
						catch (Exception e) {
							Logger.log("CallerID", e);
							Logger.log("CallerID", e.getMessage());
						}
					}
						break;
					}

				} catch (Exception e) {
					Logger.log("CallerID", e);
				}
			}
		}

	}

	/**
	 * Speaker answers the call, opens the dialer, then forces in-call audio mode and turns the
	 * speakerphone on.
	 */
	protected final void enableSpeaker() {
		try {
			if (notIncoming == false && previewMode == false) {
				if (setPhotoMode == false) {
					Logger.log("CallerID",
							"mcallerid_speaker button clicked ");
					try {
						// Answer the call
						answerCall();

						goToDialer();
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						audioManager.setMode(AudioManager.MODE_IN_CALL);
						audioManager.setSpeakerphoneOn(true);
					} catch (Exception e) {
						Logger.log("CallerID", e);
						Logger.log("CallerID", e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}
	}

	/**
	 * The current ringer mode is read and sent to AreaCodeService with command 8 before switching
	 * to silent; reading it afterwards would record silent instead of the user's mode.
	 */
	protected final void muteRinger() {
		if (notIncoming == false && previewMode == false) {
			if (muted == false && setPhotoMode==false) {
				try {
					if (audioManager == null) {
						audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					}
					int originalAudioMode = audioManager.getRingerMode();
					// let the service restore the ringer mode later
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("COMMAND", 8);
					bundle.putInt("ORIGINAL_AUDIO_MODE",
							originalAudioMode);
					intent.putExtras(bundle);
					intent.setAction("custom.action.AreaCodeService");
					activity.startService(intent);
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					ringerSilenced = true;
					muted = true;
				} catch (Exception e) {
					Logger.log("CallerID", e);
					Logger.log("CallerID", e.getMessage());
				}
			}
		}
	}

	/**
	 * Tries the user's default picture file when storage is available; a decoded file is shown and
	 * also stored in photoBitmap. If decoding fails, runs out of memory or storage is unavailable,
	 * the built-in drawable is shown.
	 */
	public final void setDefaultPhoto() {
		try {
			boolean hasPhoto = false;

			if (StorageUtils.isStorageAvailable(false)) {
				String filePath = "/sdcard/rocketdial/CallerID_Default.png";
				long loadPhotoBeginTime = System
								.currentTimeMillis();
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					if (bitmap != null) {
						hasPhoto = true;
						pictureView.setImageBitmap(bitmap);
						photoBitmap = bitmap;
					}

				} catch (Exception E) {
					Logger.log("CallerID", E);
				} catch (java.lang.OutOfMemoryError E) {
					Log.d("CallerID", "OutofMemoryError happened");
				}

				long loadPhotoEndTime = System
						.currentTimeMillis();
				Logger.log(
								"CallerID",
								"Decode HD photo from SD card used time = "
										+ (loadPhotoEndTime - loadPhotoBeginTime));
			}

			if (hasPhoto == false) {
				pictureView
						.setImageResource(R.drawable.callerdefault);
			}
		} catch (Exception e) {
			Logger.log("CallerID", e);
		}

	}

	/**
	 * With the companion picker installed, it is called explicitly with request code 23 and a
	 * short-side cap of 2048: a 2160 by 3840 screen gives outputY (3840 / 2160) * 2048 = 3640 and
	 * outputX 2048. Otherwise the offer dialog is shown until the user picks never-ask, after
	 * which the generic picker is opened directly.
	 */
	protected final void pickPhoto() {
		if (isRocketPhotoPickerInstalled() == true) {
			try {
				Logger.log("CallerID", "In clearMissingCallNotification");
				Intent rocketPhotoPickerIntent = new Intent(
						"rocketdial.android.intent.action.GET_CONTENT");
				rocketPhotoPickerIntent
						.addCategory("android.intent.category.DEFAULT");

				ComponentName component = new ComponentName(
						"com.inteligeen.gallery",
						"com.inteligeen.gallery.GalleryPicker");
				rocketPhotoPickerIntent.setComponent(component);
				rocketPhotoPickerIntent.setType("image/*");
				rocketPhotoPickerIntent.putExtra("crop", "true");

				int outputX, outputY;
				if ((screenWidth) < (screenHeight)) {
					outputX = screenWidth;
					outputY = screenHeight;
				} else {
					outputX = screenHeight;
					outputY = screenWidth;

				}

				if (outputX > 2048) {
					outputY = (int) ((outputY / (float) outputX) * 2048.0F);
					outputX = 2048;
				}
				if (screenWidth != 0) {
					Logger.log("CallerID", "User outputX = "
							+ outputX);
					rocketPhotoPickerIntent.putExtra("outputX", outputX);
				} else {
					Logger.log("CallerID", "User outputX = 96");
					rocketPhotoPickerIntent.putExtra("outputX", 96);
				}
				if (screenHeight != 0) {
					Logger.log("CallerID", "User outputY = "
							+ outputY);
					rocketPhotoPickerIntent.putExtra("outputY", outputY);
				} else {
					Logger.log("CallerID", "User outputY = 96");
					rocketPhotoPickerIntent.putExtra("outputY", 96);
				}
				rocketPhotoPickerIntent.putExtra("return-data", true);
				rocketPhotoPickerIntent.putExtra("calleriddefault", true);

				startActivityForResult(rocketPhotoPickerIntent, 23);
			} catch (Exception e) {
				Logger.log("CallerID", e);
			}

		} else {
			boolean doNotAskAgain = false;
			SharedPreferences preferences = activity
					.getSharedPreferences("ROCKETDIAL2.6",
							Activity.MODE_PRIVATE);
			// doNotAskAgain is only true once the never-ask flag is stored, so the dialog and the
			// direct picker call never both run.
			if (preferences != null) {
				doNotAskAgain = preferences.getBoolean(
						"ASKEDFORROCKETPHOTOPICKER", false);
				if (doNotAskAgain == false) {
					AlertDialog neverPopupDialog = new AlertDialog.Builder(
							activity)
							.setTitle(
									resources
											.getString(R.string.rocketphotopicke_available))
							.setMessage(
									resources
											.getString(R.string.message_rocketphotopicke_available))
							.setPositiveButton(
									resources
											.getString(R.string.okbutton),
									new PickerOkListener())
							.setNeutralButton(
									resources
											.getString(R.string.laterbutton),
									new PickerLaterListener())
							.setNegativeButton(
									resources
											.getString(R.string.neverask),
									new NeverAskListener(preferences)).create();

					neverPopupDialog.setCanceledOnTouchOutside(true);
					neverPopupDialog.show();
				}

			}

			if (doNotAskAgain == true) {
				try {
					startActivityForResult(
									createPickPhotoIntent(), 1);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this,
							R.string.photoPickerNotFoundText,
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * The camera writes the full picture to a new file named IMG_ plus the timestamp with a .jpg
	 * extension in cameraDir; the result returns with request code 3023, and the file is read from
	 * capturedFile.
	 */
	protected final void takePhoto() {
		try {
			// Create the parent directory
			cameraDir.mkdirs();
			String photoFileName;
			File photoFile;

			photoFile = cameraDir;
			long current = System.currentTimeMillis();
			Date date = new Date(current);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"'IMG'_yyyyMMdd_HHmmss");
			photoFileName = String.valueOf(dateFormat.format(date));
			photoFileName += ".jpg";
			this.capturedFile = new File(photoFile, photoFileName);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
			startActivityForResult(intent, 3023);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Index 2 deletes the default picture file; photoSource becomes 2 only if the delete
	 * succeeded, and setDefaultPhoto then shows the built-in picture.
	 */
	private class PhotoOptionsListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			try {
				if (which == 0) {
					pickPhoto();
				} else if (which == 1) {
					takePhoto();
				} else if (which == 2) {
					// remove the user defined default picture
					File defaultFile = new File("/sdcard/rocketdial/CallerID_Default.png");
					if (defaultFile.exists() && defaultFile.delete()) {
						photoSource = 2;
					}
					setDefaultPhoto();
				}
			} catch (Exception e) {
				Logger.log("CallerID", e);
			}
		}
	}

	/**
	 * The number is fixed when the dialog is built. Items 0 to 3 send the matching canned text at
	 * once; item 4 opens the messaging app with an empty body.
	 */
	private class SmsTextListener implements
			DialogInterface.OnClickListener {
		private final String number;

		SmsTextListener(String number) {
			this.number = number;
		}

		public void onClick(DialogInterface dialog, int which) {
			try {
				if (which == 4) {
					// last item: write a message in the messaging app
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("sms_body", "");
					sendIntent.putExtra("address", number);
					sendIntent.setType("vnd.android-dir/mms-sms");
					activity.startActivity(sendIntent);
				} else {
					String[] texts = { smsText1, smsText2, smsText3, smsText4 };
					// The sent and delivered PendingIntents broadcast the actions that the
					// receivers registered in onResume listen for.
					PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0,
							new Intent(Common.SMS_SENT_ACTION), 0);
					PendingIntent deliveredIntent = PendingIntent.getBroadcast(activity, 0,
							new Intent(Common.SMS_DELIVERED_ACTION), 0);
					SmsManager.getDefault().sendTextMessage(number, null,
							texts[which], sentIntent, deliveredIntent);
				}
			} catch (Exception e) {
				Logger.log("CallerID", e);
			}
		}
	}

	/**
	 * All picture flows converge here. Request 1 is a cropped bitmap from any picker, saved as the
	 * default picture; 3023 is a camera shot, which is cropped and comes back as request 1; 23
	 * comes from the companion picker. Each path ends by redrawing through setDefaultPhoto.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("CallerID", "Got Activity Result");

		// The result code is not checked; a cancelled pick normally carries no data and then
		// nothing happens.
		if (requestCode == 1) {
			if (data != null) {
				try {
					// Extract the bitmap returned from the picker
					Bitmap thePic = data.getParcelableExtra("data");

					if (thePic != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						thePic.compress(Bitmap.CompressFormat.JPEG, 100,
								baos);
						// The picture is written as the default file only when storage is
						// writable; otherwise photoSource becomes 5 and the user is told.
						if (StorageUtils.isStorageAvailable(true) == true) {

							StorageUtils.savePhoto(
									activity.getContentResolver(),
									"CallerID_Default", 0L, null,
									"/sdcard/rocketdial/",
									"CallerID_Default.png", thePic, null,
									null, false);
							photoSource = 1;
						} else {
							photoSource = 5;
							Toast.makeText(
									activity,
									resources
											.getString(R.string.storeage_not_avaliable),
									Toast.LENGTH_SHORT).show();
						}
					}
					// Redraws from the default file, so a failed save leaves the previous or
					// built-in picture.
					this.setDefaultPhoto();
				} catch (Exception e) {

					Logger.log("CallerID", e);

				}
			}
		} else if (requestCode == 3023 && resultCode == RESULT_OK) {

			try {
				File photoFile = capturedFile;
				try {
					// The static scanFile call needs Froyo or later; older systems only get a
					// message.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
						Toast.makeText(this, resources.getString(R.string.version22required),
								Toast.LENGTH_LONG).show();
					} else {
						final String[] paths = new String[] { photoFile
								.getAbsolutePath() };
						// Scanning first adds the new file to the media store before the crop
						// activity opens it.
						MediaScannerConnection
								.scanFile(this, paths, new String[] { null }, null);
						final Uri capturedFileuri = Uri.fromFile(photoFile);

						// crop the captured photo
						final Intent intent = new Intent("com.android.camera.action.CROP");

						intent.setDataAndType(capturedFileuri, "image/*");

						intent.putExtra("crop", "true");
						int outputX;
						int outputY;
						if ((screenWidth) < (screenHeight)) {
							outputX = screenWidth;
							outputY = screenHeight;
						} else {
							outputX = screenHeight;
							outputY = screenWidth;

						}
						// Same 240 cap as createPickPhotoIntent, and the crop result returns as
						// request 1 so it shares the save path.
						if (outputX > 240) {

							outputY = (int) (((float) outputY / outputX) * 240);
							outputX = 240;

						}

						if (screenWidth != 0) {
							Logger.log("CallerID", "User outputX = " + outputX);
							intent.putExtra("outputX", outputX);
						} else {
							Logger.log("CallerID", "User outputX = 96");
							intent.putExtra("outputX", 96);
						}
						if (screenHeight != 0) {
							Logger.log("CallerID", "User outputY = " + outputY);
							intent.putExtra("outputY", outputY);
						} else {
							Logger.log("CallerID", "User outputY = 96");
							intent.putExtra("outputY", 96);
						}

						intent.putExtra("return-data", true);
						startActivityForResult(intent, 1);

					}
				} catch (Exception e) {
					Log.e("CallerID", "Cannot crop image", e);
					Toast.makeText(this, resources.getString(R.string.photoPickerNotFoundText),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Logger.log("CallerID", e);
			}

		} else if (requestCode == 23) {
			Logger.log("CallerID", "requestCode == PHOTO_PICKED_WITH_ROCKET_PHOTO_PICKER");
			if (data != null) {
				try {
					// Only photoSource is updated here; the picture shown is whatever
					// setDefaultPhoto then decodes from the default file.
					Uri path = data.getParcelableExtra("data");

					if (path != null) {
						if (StorageUtils.isStorageAvailable(true) == true) {
							photoSource = 1;
						} else {
							photoSource = 5;
							Toast.makeText(
									activity,
									resources
											.getString(R.string.storeage_not_avaliable),
									Toast.LENGTH_SHORT).show();
						}
					}
					this.setDefaultPhoto();
				} catch (Exception e) {

					Logger.log("CallerID", e);

				} catch (java.lang.OutOfMemoryError E) {
					Logger.log("CallerID", "Got OutOfMemory Error");

				}
			}
		}
	}

}
