/*
 * Supplies the welcome guide's pages to a ViewPager. Each page is the welcomescreen_page layout,
 * filled with the title and the text found at its position in two string arrays. The inflated view
 * itself serves as the page's key object, and isViewFromObject and destroyItem rely on that.
 */
package belvenex.rocketdial.pro;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belvenex.rocketdial.pro.utils.LogPrint;
import belvenex.rocketdial.trail.R;

/**
 * The pages of the welcome guide: one plain page per position, with the title and the text of
 * that position from the welcome_titles and welcome_texts arrays. The last page is the upgrade
 * notice of the trial.
 */
public class WelcomeScreenTabPageAdapter extends PagerAdapter {

	private static final String TAG = "WelcomeScreenTabPageAdapter";
	private WelcomeScreen mWelcomeScreen;
	private int mNumberOfTabs;

	public WelcomeScreenTabPageAdapter(WelcomeScreen welcomeScreen, int numberOfTabs, String intentAction) {
		mWelcomeScreen = welcomeScreen;
		mNumberOfTabs = numberOfTabs;
		LogPrint.LogOut(TAG, "pages " + numberOfTabs + ", action " + intentAction);
	}

	@Override
	public int getCount() {
		return mNumberOfTabs;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, so that it can be added explicitly below, as the
		// PagerAdapter contract requires.
		View page = LayoutInflater.from(mWelcomeScreen).inflate(R.layout.welcomescreen_page, container, false);
		// A position past the end of either array throws and is logged. The page is still added
		// and returned, showing the layout's own text.
		try {
			String[] titles = mWelcomeScreen.getResources().getStringArray(R.array.welcome_titles);
			String[] texts = mWelcomeScreen.getResources().getStringArray(R.array.welcome_texts);
			((TextView) page.findViewById(R.id.welcomescreen_page_title)).setText(titles[position]);
			((TextView) page.findViewById(R.id.welcomescreen_page_text)).setText(texts[position]);
		} catch (Exception e) {
			LogPrint.LogException(TAG, e);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity is enough because instantiateItem returns the page view itself as the key.
		return view == object;
	}
}
