/*
 * Builds a dialog with no title bar where the user types the email address they bought with, then
 * opens a mail app with a prefilled request for the unlock code. Every constructor stores the
 * context and runs initScreen, which sets the layout before dofill looks up the views and wires
 * the retrieve button. On a click, the button gathers the app version name, the device id from
 * TelephonyManager and several Build strings, and sends them with the typed address in an
 * ACTION_SENDTO intent. Any failure is printed and swallowed.
 */
package belvenex.rocketdial.pro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import belvenex.rocketdial.pro.RocketDial;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

/**
 * makeView gives any ViewSwitcher that uses this dialog as its factory a TextView of text size 26,
 * centered horizontally and pinned to the top.
 */
public class ForgetUnlockCodeDialog extends Dialog implements ViewSwitcher.ViewFactory{
	private static final String TAG="ForGetUnlockCodeDialog";
	protected static final int UPDATE_TEXT=0;
	private Button buylicense_enterunlockercode;
	private Button buylicense_forgetunlockercode;
	private TextView buylicense_nothanks;
	private TextView forget_unlock_code_title;
	private Context context;
	private TextView forgetunlock_dialogbody;
	private TextView unlock_emailaddress;
	private EditText forgetunlock_emailaddressedit;
	private Button forgetunlock_retrive;
	public ForgetUnlockCodeDialog(Context context) {
		super(context);
		this.context=context;
		initScreen();
		
		
	}
	public ForgetUnlockCodeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
		initScreen();
	}
	public ForgetUnlockCodeDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		initScreen();
	}
	public ForgetUnlockCodeDialog(RocketDial context, boolean isvalid) {
		super(context);
		this.context=context;
		initScreen();
	}
	/**
	 * Both setTitle overrides write into the layout's own title TextView, because initScreen
	 * removes the window title bar. They only work after setContentView, which each constructor
	 * reaches through initScreen.
	 */
	@Override
	public void setTitle(CharSequence title) {
		forget_unlock_code_title=(TextView) findViewById(R.id.forget_unlock_code_title);
		forget_unlock_code_title.setText(title);
	} 
	@Override
	public void setTitle(int titleId) {
		forget_unlock_code_title=(TextView) findViewById(R.id.forget_unlock_code_title);
		forget_unlock_code_title.setText(titleId);	
		
	}
	
	//this method is for filling the data of the textview
	private void dofill()
	{
		try 
		{
			forgetunlock_dialogbody=(TextView)findViewById(R.id.forgetunlock_dialogbody);
			forgetunlock_dialogbody.setText(getStringByResourceId(R.string.forgetunlock_dialog_body));
			unlock_emailaddress=(TextView)findViewById(R.id.forgetunlock_emailaddress);
			unlock_emailaddress.setText(getStringByResourceId(R.string.unlock_email_label));
			forgetunlock_emailaddressedit=(EditText)findViewById(R.id.forgetunlock_emailaddressedit);
			forgetunlock_retrive=(Button)findViewById(R.id.forgetunlock_retrive);
			forgetunlock_retrive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try 
					{
						PackageManager manager = context.getPackageManager();
						// The version name is read only to be appended to the end of the mail
						// body.
						PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
						String versionName = info.versionName;
						TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						String IMEI = telephonyManager.getDeviceId();					
						Uri uri = Uri.parse("mailto:unlock-support@mail.example");
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra("subject",getStringByResourceId(R.string.retriveunlockcode));
                        // The body holds the device id, the address typed into the edit field, and
                        // brand, device, release and display joined by slashes. The version name
                        // follows the display string with no separator.
                        intent.putExtra("body","Please Find the unlock code for my email account! Phone IMEI= "+IMEI+"  \nMy Email account used to buy is: "+forgetunlock_emailaddressedit.getText().toString()+"  \n \n\n Send from my "+Build.BRAND+"/"+Build.DEVICE+"/"+Build.VERSION.RELEASE+"/"+Build.DISPLAY+versionName);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the stored
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
			
		} catch (Exception e)
		{
			e.printStackTrace();
			LogPrint.LogOut(TAG, e.getMessage());
		}
	}
	
	//this method is for initialize the screen
	private void initScreen()
	{
		try
		{
			// requestWindowFeature must come before setContentView or the platform throws. dofill
			// runs last because its findViewById lookups need the inflated content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.forgetunlockcodedialog);
			readPrefrerence();
			dofill();
	        
		} catch (Exception e) {
			e.printStackTrace();
			LogPrint.LogOut(TAG, e.getMessage());
		}
	}
	@Override
	public View makeView() {
		TextView t = new TextView(context);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		t.setTextSize(26);
		return t;
	}
	//this method is for read the preference of all application
	private void readPrefrerence ()
	{
		try {
			PreferenceManager.getDefaultSharedPreferences(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String getStringByResourceId(int stringid)
	{
		// When RocketDial.mResource is set, it supplies the body, label and subject strings
		// instead of the context's own resources.
		return RocketDial.mResource!=null?RocketDial.mResource.getString(stringid):context.getString(stringid);
	}

	
	
	
}
