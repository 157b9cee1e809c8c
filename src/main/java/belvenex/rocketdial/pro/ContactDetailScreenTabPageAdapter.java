/*
 * Provides the pages of the contact detail screen's tab pager, one page per tag added through
 * addPage, with the page count equal to the number of added tags. Each page view is inflated on
 * first request and stored in a field of the owning ContactDetailScreen, which must be the context
 * passed in. Later requests return that stored view instead of inflating again. Each page's fill
 * method runs once, guarded by a flag on the screen. getIndexByTag lets the screen turn a tab tag
 * into a pager position.
 */
package belvenex.rocketdial.pro;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

import java.util.ArrayList;

/**
 * Views are owned by ContactDetailScreen rather than by this adapter, so they survive across pager
 * callbacks.
 */
public class ContactDetailScreenTabPageAdapter extends PagerAdapter{
	
	public static final String TAG = "ContactDetailScreenTabPageAdapter";
	public Context context;
	public int number_tabs =3;
	/**
	 * Ordered list of pages; a page's index here is its pager position.
	 */
	public ArrayList<pageview> viewidlist;
	
	public ContactDetailScreenTabPageAdapter(Context context, int number_tabs)
	{
		this.context = context;
		this.number_tabs = number_tabs;
		viewidlist = new ArrayList<pageview>();
	}

	@Override
	public int getCount() {
		// Depends only on how many pages addPage has added, not on number_tabs.
		return viewidlist.size();
	}
	
    @Override  
    public Object instantiateItem(View collection, int position) {  
    	String tabId = viewidlist.get(position).TAG;
        View tv = null;  
        LogPrint.LogOut(TAG, "Start to call instantiateItem for pos : " + position + "  TAB :"  + tabId);
        try
        {
        	// Only logged; a null collection then fails at the ViewPager cast, and the catch below
        	// returns null.
        	if(collection == null)
        	{
        		LogPrint.LogOut(TAG, "collection is null");
        	}
	        if(tabId.equals("TABID_PROFILE"))
	        {
	        	// Inflates and adds the view only the first time, so repeated calls for the same
	        	// tab never add it to the pager twice.
	        	if(((ContactDetailScreen) context).mProfileView == null)
	        	{
		        	View profileview = LayoutInflater.from(context).inflate(R.layout.contactdetail_app_profile_frame, null);
		        	((ContactDetailScreen) context).mProfileView = profileview;
		            ((ViewPager) collection).addView(((ContactDetailScreen) context).mProfileView,0);
		            // The initialized flag makes doFill_Profile run once even if the view field is
		            // later reset to null.
		            if(!((ContactDetailScreen) context).initialized)
		            {
		            	((ContactDetailScreen) context).doFill_Profile();
		            	((ContactDetailScreen) context).initialized = true;
		            	
		            }
	        	}
	        	
            	tv = ((ContactDetailScreen) context).mProfileView; 
	        }else if(tabId.equals("TABID_CALL_HISTORY"))
	        {
	        	if(((ContactDetailScreen) context).mCallHistoryView == null)
	        	{
		        	View profileview = LayoutInflater.from(context).inflate(R.layout.contactdetail_app_callhistory_frame, null);
		        	((ContactDetailScreen) context).mCallHistoryView = profileview;
		            ((ViewPager) collection).addView(((ContactDetailScreen) context).mCallHistoryView,0);
		            
		            if(tabId.equals("TABID_CALL_HISTORY"))
		            {
		            	// The flag is set before filling, so an exception inside dofill_History
		            	// still stops a second fill attempt.
		            	if(!((ContactDetailScreen) context).HistoryTab_initialized)
		            	{
		            		((ContactDetailScreen) context).HistoryTab_initialized = true;
		            		((ContactDetailScreen) context).dofill_History();
		            	}
		            }	
	        	}

		            
		        tv = ((ContactDetailScreen) context).mCallHistoryView;  
	            
	        }else if(tabId.equals("TABID_SMS_HISTORY"))
	        {
	        	if(((ContactDetailScreen) context).mSMSHistoryView == null)
	        	{
	        		View profileview = LayoutInflater.from(context).inflate(R.layout.contactdetail_app_smslog_frame, null);
	        		((ContactDetailScreen) context).mSMSHistoryView = profileview;
	        		((ViewPager) collection).addView(((ContactDetailScreen) context).mSMSHistoryView,0);
	        		
		            if(tabId.equals("TABID_SMS_HISTORY"))
		            {
		            	// Same set-then-fill order as the call history tab.
		            	if(!((ContactDetailScreen) context).HistoryTabSMS_initialized)
		            	{
		            		((ContactDetailScreen) context).HistoryTabSMS_initialized = true;
		            		((ContactDetailScreen) context).dofill_SMSHistory();
		            	}
		            }
	        	}

		            
		         tv = ((ContactDetailScreen) context).mSMSHistoryView;  
	        }
        }catch (Exception e)
        {
        	LogPrint.LogException(TAG, e);
        }
        return tv;  
    }  
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// No adapter state is saved; pages are rebuilt from the screen's fields.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	
	/**
	 * Appends a page and notifies the pager; call order decides tab order, e.g. adding profile
	 * then call history puts history at index 1.
	 */
	public void addPage(String TAG,int widgetid)
	{
		pageview item = new pageview();
		item.TAG =TAG;
		item.viewid = widgetid;
		viewidlist.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Linear search for the first page whose tag equals the argument.
	 */
	public int getIndexByTag(String TAG)
	{
		for(int i = 0; i< viewidlist.size(); i++)
		{
			pageview item = viewidlist.get(i);
			if((item!= null && item.TAG != null) && item.TAG.equals(TAG)){
				return i;
			}
		}
		// A tag that is not found gives 0, the same result as a match on the first page.
		return 0;
	}
	
	private class pageview
	{
		public int viewid ;
		public String TAG;
	}
}
