/*
 * Dialog offering to buy the full version, enter an unlock code, recover a forgotten code, or
 * close. Every constructor stores the context and calls initScreen, which sets the layout and then
 * wires the views in dofill. All texts come from RocketDial.mResource, so that must be set before
 * the dialog is built. Buy opens a payment web page carrying the device ID. The two code buttons
 * open UnlockProDialog or ForgetUnlockCodeDialog and dismiss this dialog.
 */
package belvenex.rocketdial.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import belvenex.rocketdial.pro.ui.ForgetUnlockCodeDialog;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

/**
 * A Dialog used to buy a license
 * 
 */
public class BuyLisenceDialog extends Dialog implements ViewSwitcher.ViewFactory {
	private static final String TAG = "BuyLicenseDialog";
	private TextView mlv_dialogbody;
	private Button buylicense_buy;
	private Button buylicense_enterunlockercode;
	private Button buylicense_forgetunlockercode;
	private TextView buylicense_nothanks;
	/**
	 * Kept to reach system services, start the browser activity and create the follow-up dialogs.
	 */
	private Context context;
	protected static final int UPDATE_TEXT = 0;

	public BuyLisenceDialog(RocketDial rocketdialog, boolean phoneisvalid) {
		super(rocketdialog);
		this.context = rocketdialog;

		initScreen();
	}

	public BuyLisenceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initScreen();
	}

	public BuyLisenceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initScreen();
	}

	public BuyLisenceDialog(Context context) {
		super(context);
		this.context = context;
		initScreen();
	}

	/**
	 * Any exception, such as a missing view or a null resource, is logged, and the remaining
	 * buttons stay unwired.
	 */
	private void dofill() {

		try {

			mlv_dialogbody = (TextView) findViewById(R.id.buylicense_dialogbody);
			mlv_dialogbody.setText(RocketDial.mResource.getString(R.string.buylicense_dialog_body));
			
			
			buylicense_buy = (Button)findViewById(R.id.buylicense_buy);
			buylicense_buy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TelephonyManager telephonyManager= (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE );
					// getDeviceId's result is placed into the item name of the payment URL built
					// below.
					String IMEI=telephonyManager.getDeviceId();					
					
					Intent marketIntent = new Intent(Intent.ACTION_VIEW
							,Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=merchant%40vendor.example&lc=C2&item_name=RocketDial%20Pro%20Full%20((IMEI="+IMEI+"))&item_number=001&amount=3.99&currency_code=USD&button_subtype=services&bn=PP-BuyNowBF%3abtn_buynowCC_LG.gif%3aNonHosted"));
					// NEW_TASK lets startActivity work when context is not an Activity, since the
					// constructors accept any Context.
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(marketIntent);
				}
			});
			
			buylicense_enterunlockercode = (Button)findViewById(R.id.buylicense_enterunlockercode);
			buylicense_enterunlockercode.setText(RocketDial.mResource.getString(R.string.buylicense_enterunlockercode));
			buylicense_enterunlockercode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The unlock dialog is shown at 0.9 alpha with wrap-content size, and this
					// dialog is then dismissed so only one stays on screen.
					UnlockProDialog dlg = new UnlockProDialog(context);
					dlg.setTitle(RocketDial.mResource.getString(R.string.unlockfullversion));
					WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
					lp.alpha = 0.9f;
					lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dlg.getWindow().setAttributes(lp);
					dlg.show();					
					dismiss();
				}
			});
			
			buylicense_forgetunlockercode = (Button)findViewById(R.id.buylicense_forgetunlockercode);
			buylicense_forgetunlockercode.setText(RocketDial.mResource.getString(R.string.buylicense_forgetunlockercode));
			buylicense_forgetunlockercode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ForgetUnlockCodeDialog dlg = new ForgetUnlockCodeDialog(context);
					dlg.setTitle(RocketDial.mResource.getString(R.string.forgetunlockcode));
					WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
					lp.alpha = 0.9f;
					lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					dlg.getWindow().setAttributes(lp);
					dlg.show();
					dismiss();
				}
			});
			
			buylicense_nothanks = (TextView)findViewById(R.id.buylicense_nothanks);
			buylicense_nothanks.setText(RocketDial.mResource.getString(R.string.buylicense_nothanks));
			// The listener returns true on every touch event, so the first touch-down already
			// dismisses the dialog.
			buylicense_nothanks.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					BuyLisenceDialog.this.dismiss();
					return true;
				}
			});
				

		} catch (Exception e) {
			e.printStackTrace();
			LogPrint.LogOut(TAG, e.getMessage());
		}
	}

	/**
	 * initial screen related setting
	 */
	private void initScreen() {
		try {
			setContentView(R.layout.buylicensedialog);

			// Read preferences
			readPrefrerence();

			dofill();
		} catch (Exception e) {
			e.printStackTrace();
			LogPrint.LogOut(TAG, e.getMessage());			
		}
	}

	// The implementation of ViewFactory interface
	public View makeView() {
		TextView t = new TextView(context);
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		t.setTextSize(26);

		return t;
	}

	private void readPrefrerence() {
		try {
			PreferenceManager.getDefaultSharedPreferences(context);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
