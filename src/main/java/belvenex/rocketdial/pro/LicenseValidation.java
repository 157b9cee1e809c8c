/*
 * A no-title license dialog offering an upgrade or cancel, built entirely in the constructors.
 * Every constructor calls initScreen, which sets the layout, touches the default preferences and
 * then wires the buttons in dofill. The buy button closes this dialog and opens a two-item
 * chooser, either to open the store page for the key app or to show UnlockProDialog for entering a
 * code. Text comes from RocketDial.mResource when it is set. A countdown helper drives a
 * TextSwitcher from a Timer through a Handler, one tick per second.
 */
package belvenex.rocketdial.pro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import belvenex.rocketdial.pro.ui.MyMessageDialog;
import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

import java.util.Timer;
import java.util.TimerTask;

public class LicenseValidation extends Dialog implements ViewSwitcher.ViewFactory {
	
	private static final String TAG = "LicenseValidation";
	
	private TextView lv_dilog_title;
	private TextView mlv_dialogbody;
	private Button lv_buy;
	private Button lv_trail;
	private Button lv_cancel;
	private Timer mTimer;
	private TimerTask mTimerTask;
    /**
     * What value the Handler in initcountingdown treats as a countdown tick.
     */
    protected static final int UPDATE_TEXT = 0;
	private TextSwitcher switcher;
	/**
	 * Remaining countdown value; set by initcountingdown and decremented on each tick.
	 */
	private int counter = 2;
	private Handler mHandler;
	private Context context;
		
	/**
	 * The boolean argument is ignored; this constructor behaves like the single-context one.
	 */
	public LicenseValidation(RocketDial context, boolean licence_within_trial_date) {
		super(context);
		this.context = context;
		initScreen();
	}

	public LicenseValidation(Context context) {
		super(context);
		this.context = context;
		initScreen();
	}
		
	public LicenseValidation(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initScreen();
	}
	
	public LicenseValidation(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initScreen();
	}
	
	/**
	 * Looks up views by id, so it must run after setContentView; any exception is logged and
	 * leaves the dialog partly wired.
	 */
	private void dofill()
	{
		try
		{
		    mlv_dialogbody = (TextView)findViewById(R.id.lv_dialogbody);
		    mlv_dialogbody.setText(this.getStringByResourceId(R.string.unlicensed_dialog_body_free));
		    
		    lv_buy = (Button)findViewById(R.id.lv_buy);
		    lv_buy.setText(this.getStringByResourceId(R.string.upgrade_button));
		    lv_buy.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closes this dialog before showing the chooser, so only one of the two is
					// visible.
					dismiss();

					String items_not_contact[] = {getStringByResourceId(R.string.buyfrommarket), getStringByResourceId(R.string.buylicense_enterunlockercode)};					
					MyMessageDialog dialog = new MyMessageDialog.Builder(context)
					.setTitle(getStringByResourceId(R.string.dialogtitle)).setItems(items_not_contact, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case 0://Buy from Play
								// Probes for the store app; if it is installed, the intent is
								// pinned to it, otherwise the system picks any handler for the web
								// address.
								boolean bPlayInstalled = false;
								try {
									context.getPackageManager().getPackageInfo("com.android.vending", 0);
									bPlayInstalled = true;
								} catch (Exception e) {
								}
								String command="http://market.android.com/details?id=com.inteligeen.rocketdial.prokey";
								
								Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(command));
								// NEW_TASK lets the activity start even when the context is not an
								// activity.
								marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								if(bPlayInstalled)
								{
									marketIntent.setPackage("com.android.vending");
								}
								context.startActivity(marketIntent);
								break;
							case 1://Enter unlock code
								UnlockProDialog dlg = new UnlockProDialog(context);
								dlg.setTitle(getStringByResourceId(R.string.unlockfullversion));
								WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
								lp.alpha = 0.9f;
								lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
								lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
								dlg.getWindow().setAttributes(lp);
								dlg.show();
								
								// This dialog is already dismissed at this point, so this second
								// call has no further visible effect.
								dismiss();
								break;
							}
						}
					}).create();
					dialog.show();
				}
			});
		    
		    lv_cancel = (Button)findViewById(R.id.lv_cancel);
		    lv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});


		}catch (Exception e)
		{
			LogPrint.LogException(TAG, e);
			LogPrint.LogOut(TAG, e.getMessage());
		}
	}

	/**
	 * Disables the trial button and counts down once per second. Since the first tick fires
	 * immediately, a countvalue of 3 shows 2, then 1, then clears the text and re-enables the
	 * button.
	 */
	private void initcountingdown(int countvalue, final boolean showexpiredstr)
	{
		try
		{
			mTimer = new Timer();
			counter = countvalue;
			lv_trail.setEnabled(false);
			// The timer runs on its own thread, so ticks are posted to this Handler, which runs
			// them on the thread that created it, where views may be touched.
			mHandler = new Handler(){
				public void handleMessage(Message msg)
				{
					try
					{
				        switch (msg.what) {
				        case UPDATE_TEXT:
				        	counter --;
							if(counter>0)
							{
								switcher.setText(counter+"");
							}else
							{
								switcher.setText("");
								// Stops further ticks once the count reaches zero, so the button
								// is enabled only once.
								if(mTimer!=null){
									mTimer.cancel();
								}
								lv_trail.setEnabled(true);
								if(showexpiredstr){
									switcher.setText("");
								}
							}
				            break;
				        }	
					}catch (Exception e)
					{
						LogPrint.LogException(TAG, e);
					}
				}
			};
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(UPDATE_TEXT);
				}
		   };
		   mTimer.schedule(mTimerTask, 0, 1000);
		}catch (Exception e)
		{
			LogPrint.LogException(TAG, e);
			LogPrint.LogOut(TAG, e.getMessage());
			// If setup fails partway, any created timer is cancelled so no ticks run.
			if(mTimer !=null)
			{
				mTimer.cancel();
			}
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		lv_dilog_title = (TextView)findViewById(R.id.lv_dilog_title);
		lv_dilog_title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		lv_dilog_title = (TextView)findViewById(R.id.lv_dilog_title);
		lv_dilog_title.setText(titleId);
	}
	

	private void initScreen()
	{
		try
		{
		    // Must come before setContentView; requesting a window feature after content is set
		    // throws, and that would be caught and logged with no layout.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.licensevalidationdialog);

			readPrefrerence();
			dofill();
			
		}catch (Exception e)
		{
			LogPrint.LogException(TAG, e);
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
		
	// Back key is ignored so the dialog can only be closed by its buttons
	@Override
	public void onBackPressed(){
	}
	
	private void readPrefrerence()
	{
		
		try
		{
			// Only loads the default preferences; no value is read.
			PreferenceManager.getDefaultSharedPreferences(context);
		}catch (Exception e)
		{
			LogPrint.LogException(TAG, e);
		}
	}
	
	/**
	 * Can be called after construction to replace the body text set by dofill.
	 */
	public void setBodyMessage(String message)
	{
	    if(mlv_dialogbody == null)
	    {
	    	mlv_dialogbody = (TextView)findViewById(R.id.lv_dialogbody);
	    }
	    mlv_dialogbody.setText(message);
	}


	/**
	 * Uses the app-wide resource object when it exists, otherwise the dialog's context, so text
	 * still resolves before that object is set.
	 */
	private String getStringByResourceId(int stringid){
		if(RocketDial.mResource != null){
			return RocketDial.mResource.getString(stringid);
		}else {
			return context.getString(stringid);
		}
	}
}
