package belvenex.rocketdial.pro;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import belvenex.rocketdial.trail.R;

import java.util.ArrayList;

/**
 * Pager adapter for the caller ID manager tabs. Page views are cached on the ManageCallerIDThemes
 * activity, so the context passed in must be that activity.
 */
public class CallerID_Manager_TabPageAdapter extends PagerAdapter {
	public int tabLimit = 2;

	
	public Context context;
	public ArrayList tabs;

	public CallerID_Manager_TabPageAdapter(Context context, int tabLimit) {
		this.context = context;
		this.tabLimit = 2;
		tabs = new ArrayList();
	}

	@Override
	public final int getCount() {
		return tabs.size();
	}	
	
	/**
	 * Get the tab position by id, or 0 if no tab has that id.
	 * @param tabId
	 */
	public final int positionOf(String tabId) {
		for(int i=0;i<tabs.size();i++)
		{
			TabInfo p = (TabInfo)tabs.get(i);
			if(p != null && p.tabId != null && p.tabId.equals(tabId))
			{
				return i;
			}
		}
		return 0;
	}
	

	/**
	 * Pages are not removed here. The views stay in the pager and are cached on the activity, and
	 * instantiateItem reuses them.
	 */
	@Override
	public final void destroyItem(View container, int position, Object object) {
	}

	/**
	 * Create the page for the given position. The adapter is responsible
	 * for adding the view to the container given here, although it only
	 * must ensure this is done by the time it returns from
	 * {@link #finishUpdate(android.view.ViewGroup)}.
	 *
	 * @param container The containing View in which the page will be
	 *                  shown.
	 * @param position  The page position to be instantiated.
	 * @return Returns an Object representing the new page.  This does
	 *         not need to be a View, but can be some other container of
	 *         the page.
	 */
	@Override
	public final Object instantiateItem(View container, int position) {
		// Stays null for any tab id other than the two handled below, or when an exception is
		// caught.
		View v = null;
		String tabId = ((TabInfo)tabs.get(position)).tabId;
		Logger.log("CallerID_Manager_TabPageAdapter", "Start to call instantiateItem for pos : " + position + "  TAB :" + tabId);
	
		try {
			
			if (container == null) {
				Logger.log("CallerID_Manager_TabPageAdapter","collection is null");
			}
			
				
			if (tabId.equals("TABID_CONTACTS")) {
				// A view is inflated and added to the pager only once. Later calls reuse the
				// cached view, so the same view is never added to the container twice.
				if (((ManageCallerIDThemes)context).contactsPage == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					((ManageCallerIDThemes)context).contactsPage = inflater.inflate(R.layout.callerid_manager_layout_contacts, null);
	
					((ViewPager) container).addView(((ManageCallerIDThemes)context).contactsPage, 0);
				}
		
				v = ((ManageCallerIDThemes)context).contactsPage;

			}  else if (tabId.equals("TABID_GROUPS")) {
				if (((ManageCallerIDThemes)context).groupsPage == null) {
		
					LayoutInflater inflater = LayoutInflater.from(context);
					((ManageCallerIDThemes)context).groupsPage = inflater.inflate(R.layout.callerid_manager_layout_groups, null);

					
					((ViewPager) container).addView(((ManageCallerIDThemes)context).groupsPage, 0);					
				}
				
				v = ((ManageCallerIDThemes)context).groupsPage;
			} 
		
		
			// Each tab's content is loaded only the first time its page is created
			if (tabId.equals("TABID_CONTACTS") && !((ManageCallerIDThemes)context).contactsInitialized) {
				((ManageCallerIDThemes)context).contactsInitialized = true;
				((ManageCallerIDThemes)context).initContactsPage();
			}

			// The flag is set before the init call, so each page's init runs at most once, even if
			// it throws.
			if (tabId.equals("TABID_GROUPS") && !((ManageCallerIDThemes)context).groupsInitialized) {
				((ManageCallerIDThemes)context).groupsInitialized = true;
				((ManageCallerIDThemes)context).initGroupsPage();
			}
			
			
		} catch (Exception ex) {
			Logger.logException("CallerID_Manager_TabPageAdapter", ex);
		}

		return v;
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		// instantiateItem returns the page View itself, so comparing identity is enough.
		return view == object;
	}
	
	/**
	 * Adds a tab.
	 * 
	 * @param tabId
	 *            The id used for identifying the specific tab.
	 * @param index
	 *            The index of the tab.
	 */
	public final void addTab(String tabId, int index) {
		// The tab's position is its insertion order in tabs; index is only stored.
		TabInfo t = new TabInfo(this, (byte) 0);
		t.tabId = tabId;
		t.index = index;
		tabs.add(t);
	}


}
