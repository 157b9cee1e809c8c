/*
 * Shows a dialog where the user enters an email address and an unlock code, then checks that code
 * against the device and stores the licence as valid on success. Every constructor runs
 * initScreen, which sets a title-less window, inflates the layout and calls dofill to bind the
 * views and click listeners. Pressing unlock joins the email with the telephony device ID, tries
 * the RSA check first and falls back to the AES check only if RSA fails. On a match,
 * RocketDial.StoreLicenseValid is called, a toast is shown and the dialog closes; otherwise a
 * mismatch toast is shown and the dialog stays open.
 */
package belvenex.rocketdial.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import belvenex.rocketdial.pro.data.AES;
import belvenex.rocketdial.pro.data.RSA;
import belvenex.rocketdial.pro.ui.ForgetUnlockCodeDialog;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

public class UnlockProDialog extends Dialog  {
	
	private static final String TAG = "UnlockProDialog";
	private Context context ;
	private Button unlock_unlocknow;
	private Button unlock_forgetunlockercode;
	private TextView munlock_unlockcode;
	private TextView unlock_dialogbody;
	private TextView unlock_emailaddress;
	private TextView unlockscreen_dilog_title;
	private EditText unlock_unlockcodeedit;
	private TextView buylicense_nothanks;
	private Button buylicense_forgetunlockercode;
	protected EditText emaileditbox;
	/**
	 * Key passed to AES.Encrypt in isValidUnlockdoe_AES; changing it changes every expected AES
	 * unlock code.
	 */
	String cRSAKEY = "EUDSKgscFLGA9836";
	
	public UnlockProDialog(Context context)
	{
		super(context);
		// Kept for system services, for the string fallback in getStringByResourceId, and for the
		// cast to RocketDial when the unlock succeeds.
		this.context = context;
		initScreen();
	}
	public UnlockProDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initScreen();
	}
	public UnlockProDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initScreen();
	}
	public UnlockProDialog(RocketDial context, boolean isvalid) {
		super(context);
		this.context = context;
		initScreen();
	}
	
	private void dofill() {
		try
		{
			LogPrint.LogOut(TAG, "In Do Fill");
			
			
			unlock_dialogbody =(TextView)findViewById(R.id.unlock_dialogbody);
		    unlock_dialogbody.setText(getStringByResourceId(R.string.unlock_dialog_body));
			// Without a movement method, body text longer than the view would be cut off instead
			// of scrolling.
			unlock_dialogbody.setMovementMethod(new ScrollingMovementMethod());
			
			unlock_emailaddress =(TextView)findViewById(R.id.unlock_emailaddress);
			unlock_emailaddress.setText(getStringByResourceId(R.string.unlock_email_label));
			
			munlock_unlockcode = (TextView)findViewById(R.id.unlock_unlockcode);
			munlock_unlockcode.setText(getStringByResourceId(R.string.unlock_unlockcode));
			emaileditbox = (EditText)findViewById(R.id.unlock_emailaddressedit);
			unlock_unlockcodeedit = (EditText)findViewById(R.id.unlock_unlockcodeedit);
			unlock_unlocknow = (Button)findViewById(R.id.unlock_unlocknow);
			unlock_unlocknow.setText(getStringByResourceId(R.string.unlock_unlocknow));
			
			
			
			unlock_unlocknow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					try
					{
						LogPrint.LogOut(TAG, "In Onclick of UNlock now");
						
						String emailaddress =emaileditbox.getText().toString();
						LogPrint.LogOut(TAG, "Get Email address"+ emailaddress);
						String unlockcode  = unlock_unlockcodeedit.getText().toString();
						LogPrint.LogOut(TAG, "Get Unlockcode address");
						
						TelephonyManager telephonyManager = 
								((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
							// getDeviceId needs the phone-state permission; a SecurityException
							// here is caught below and only logged. If it returns null, string
							// concatenation in the checks appends the text "null".
							String IMEI = telephonyManager.getDeviceId(); 

							boolean unlocked = isValidUnlockdoe_RSA(emailaddress, IMEI, unlockcode);
							
							if ( unlocked == false )
							{
								LogPrint.LogOut(TAG, "Start to validate the license AES");
								unlocked = isValidUnlockdoe_AES(emailaddress, IMEI, unlockcode);
							}

							if ( unlocked == false )
							{
								Toast.makeText(UnlockProDialog.this.context, getStringByResourceId(R.string.unlockcodenotmatch), Toast.LENGTH_SHORT).show();
							}else {
								((RocketDial)context).StoreLicenseValid();
								Toast.makeText(UnlockProDialog.this.context, getStringByResourceId(R.string.unlockcodematch), Toast.LENGTH_SHORT).show();
								dismiss();
							}
							
					}
					catch ( Exception ex )
					{
						ex.printStackTrace();
						LogPrint.LogOut(TAG, ex.getMessage());
					}
				}
				
			});
			
			unlock_forgetunlockercode = (Button)findViewById(R.id.unlock_forgetunlockercode);
			unlock_forgetunlockercode.setText(getStringByResourceId(R.string.buylicense_forgetunlockercode));
			unlock_forgetunlockercode.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					
                	ForgetUnlockCodeDialog dlg = new ForgetUnlockCodeDialog(context);
            
                	dlg.setTitle(getStringByResourceId(R.string.unlockfullversion));

                	// Makes the follow-up dialog 90% opaque and sized to its content before it is
                	// shown.
                	WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                	lp.alpha = 0.9f;
                	lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                	dlg.getWindow().setAttributes(lp);
                	
                	dlg.show();
                	
				}
				
			});
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogPrint.LogOut(TAG, e.getMessage());
		}
		
	}
	
	@Override
    public void setTitle(CharSequence title) {
        // The window title is removed in initScreen, so titles go into the layout's own TextView.
        // That view only exists after setContentView, which the constructors run first.
        unlockscreen_dilog_title = (TextView)findViewById(R.id.unlockscreen_dilog_title);
        unlockscreen_dilog_title.setText(title);
    }

    /**
     * @see android.app.Dialog#setTitle(int)
     */
    @Override
    public void setTitle(int titleId) {
        unlockscreen_dilog_title = (TextView)findViewById(R.id.unlockscreen_dilog_title);
        unlockscreen_dilog_title.setText(titleId);
    }
	
	protected static final int UPDATE_TEXT = 0;
	
	
	
	protected boolean isValidUnlockdoe_AES(String emailaddress,
			String IMEI, String code) {
		boolean isValid = false;
		try
		{
			// An empty or null code or email fails at once without encrypting; the device ID is
			// not checked.
			if ( code == null || code.length() == 0 || emailaddress == null || emailaddress.length() == 0)
			{
				LogPrint.LogOut(TAG, "Invalid parameters ");
				return isValid;
			}

			System.out.println("Start to validate isValidUnlockdoe_AES");
			
			String cSrc = emailaddress+IMEI;
			String enString = AES.Encrypt(cSrc, cRSAKEY);
		
			if ( enString == null )
			{
				System.out.println("isValidUnlockdoe_AES, enString is null");
			}else{
				System.out.println("isValidUnlockdoe_AES, enString computed");
				
				// the expected unlock code is the first 10 characters of the encrypted string
				String codeshouldbe;
				// Only the first 10 characters are expected from a longer result, and a shorter
				// result is used whole. The match ignores case, so the user may type either case.
				if ( enString.length() > 10 )
					codeshouldbe = enString.substring(0,10);
				else
					codeshouldbe = enString;

				System.out.println("isValidUnlockdoe_AES, codeshouldbe computed");

				if ( codeshouldbe!=null && codeshouldbe.equalsIgnoreCase(code))
				{
					isValid=true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isValid;
	}
	
	protected boolean isValidUnlockdoe_RSA(String emailaddress,  String IMEI, String code) {
		boolean isValid = false;
		try
		{
			RSA rsa = new RSA();
			String nStr = "10677625613899928457313512009730456644497022594769982071394804662374326875492389071636666933875498992663121834673874055744218800036190776900788892147225431";
			String estr = "65537";
			
			// Same empty-input rule as the AES check, so both paths reject blank fields the same
			// way.
			if ( code == null || code.length() == 0 || emailaddress == null || emailaddress.length() == 0)
			{
				LogPrint.LogOut(TAG, "Invalid parameters ");
				return isValid;
			}
			
			
			// Dec_RSA receives the code with the exponent and modulus as decimal strings. The
			// result must equal email plus device ID exactly, with case sensitivity, unlike the
			// AES path.
			String decrypteddata = rsa.Dec_RSA(code, estr, nStr);

			
			LogPrint.LogOut(TAG, "Decrypted String = "+decrypteddata + "\n" );

			if ( decrypteddata != null && decrypteddata.equals(emailaddress+IMEI))
			{
				isValid=true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isValid;
	}
	

	private void initScreen() {
		try
		{
			// Window features must be requested before setContentView, and dofill's findViewById
			// calls need the inflated layout, so this order is required.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.unlockscreendialog);
			readPrefrerence();
			dofill();
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			LogPrint.LogOut(TAG, ex.getMessage());
		}
	}
	
	private void readPrefrerence() {
		try
		{
			PreferenceManager.getDefaultSharedPreferences(context);
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}
	
	private String getStringByResourceId(int stringid )
	{
		// RocketDial.mResource is set by WelcomeScreen.initApplicationLocale to the
		// language-specific resources. Until then, strings come from the plain context.
		if ( RocketDial.mResource !=null)
		{
			return RocketDial.mResource.getString(stringid);
		}
		
		return context.getString(stringid);
	}
}
