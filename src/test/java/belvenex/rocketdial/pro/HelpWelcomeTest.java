/*
 * Checks the Help tabs, the WelcomeScreen pager, the user guide web page, and two custom views:
 * MultiChoiceSelectionView and ListItemDragView. The RealTabHost shadows in @Config let the
 * TabHost tabs be built. iconOf reads which drawable resource a tab icon came from, so pressed and
 * normal states can be told apart. textsOf gathers the texts of a view tree depth first.
 * currentTitle finds the page the pager is showing through the static WelcomeScreen.myTabPage,
 * which each new WelcomeScreen replaces.
 */
package belvenex.rocketdial.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import belvenex.rocketdial.pro.data.RD_Configuration;
import belvenex.rocketdial.pro.ui.ListItemDragView;
import belvenex.rocketdial.pro.ui.MultiChoiceSelectionView;
import belvenex.rocketdial.pro.utils.PhoneNumFormatUtil;
import belvenex.rocketdial.trail.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Tabs.class })
public class HelpWelcomeTest {

	private static int iconOf(TabHost host, int tab) {
		Drawable d = ((ImageView) host.getTabWidget().getChildAt(tab).findViewById(android.R.id.icon)).getDrawable();
		// getCreatedFromResId gives the resource id the drawable was loaded from, which is how the
		// selected tab's "_pressed" icon is told apart from the others.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void helpShowsThreeKeyListsAndToastsTheTappedKey() {
		ActivityController<Help> controller = Robolectric.buildActivity(Help.class).setup();
		Help help = controller.get();
		TabHost host = help.getTabHost();
		assertEquals(3, host.getTabWidget().getChildCount());
		assertEquals(R.drawable.alphatab_pressed, iconOf(host, 0));
		assertEquals(R.drawable.numbertab, iconOf(host, 1));

		ListView letters = help.findViewById(R.id.alphabetlistview);
		assertEquals(26, letters.getAdapter().getCount());
		// row: picture, label and (for F) its description
		View rowF = letters.getAdapter().getView(5, null, letters);
		// Row 5 is "F", which carries a description, while row 0 holds only its label "A".
		assertTrue(rowF.toString(), textsOf(rowF).contains(help.getString(R.string.description_for_f)));
		assertEquals("[A]", textsOf(letters.getAdapter().getView(0, null, letters)).toString());

		// Tapping "F" toasts its description, while tapping "A", which has no description, toasts
		// just the letter.
		letters.performItemClick(null, 5, 5);
		assertEquals(help.getString(R.string.description_for_f), ShadowToast.getTextOfLatestToast());
		letters.performItemClick(null, 0, 0);
		assertEquals("A", ShadowToast.getTextOfLatestToast());

		// Switching tabs must swap the icons, so the letters tab shows its normal icon and the
		// numbers tab its pressed one.
		host.setCurrentTab(1);
		assertEquals(R.drawable.alphatab, iconOf(host, 0));
		assertEquals(R.drawable.numbertab_pressed, iconOf(host, 1));
		ListView numbers = help.findViewById(R.id.numberlistview);
		assertEquals(10, numbers.getAdapter().getCount());
		numbers.performItemClick(null, 4, 4);
		assertEquals(help.getString(R.string.description_for_4), ShadowToast.getTextOfLatestToast());

		host.setCurrentTab(2);
		assertEquals(R.drawable.cmdtab_pressed, iconOf(host, 2));
		ListView commands = help.findViewById(R.id.commandslistview);
		commands.performItemClick(null, 0, 0);
		assertEquals(help.getString(R.string.description_for_forward), ShadowToast.getTextOfLatestToast());

		// Pausing Help must finish it, so leaving the screen closes it.
		controller.pause();
		assertTrue(help.isFinishing());
	}

	private static ArrayList<String> textsOf(View v) {
		ArrayList<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		// Children are visited in order, so the result lists texts in the order they appear in the
		// tree.
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static String currentTitle(WelcomeScreen ws) {
		int item = WelcomeScreen.myTabPage.getCurrentItem();
		for (int i = 0; i < WelcomeScreen.myTabPage.getChildCount(); i++) {
			View page = WelcomeScreen.myTabPage.getChildAt(i);
			// The pager places page i at left = i × width, so the page whose left edge equals
			// currentItem × width is the one on screen. The function returns null if no page sits
			// there.
			if (ws.tabpageadapter.isViewFromObject(page, page)
					&& page.getLeft() == item * WelcomeScreen.myTabPage.getWidth())
				return ((TextView) page.findViewById(R.id.welcomescreen_page_title)).getText().toString();
		}
		return null;
	}

	@Test
	public void welcomeScreenOpensFirstPageOrUpgradeNotice() {
		WelcomeScreen ws = Robolectric.buildActivity(WelcomeScreen.class,
				new Intent(WelcomeScreen.ACTION_START)).setup().get();
		String[] titles = ws.getResources().getStringArray(R.array.welcome_titles);
		// ACTION_START opens page 0 of six, with the first title.
		assertEquals(6, ws.tabpageadapter.getCount());
		assertEquals(0, WelcomeScreen.myTabPage.getCurrentItem());
		assertEquals(titles[0], currentTitle(ws));
		// WelcomeScreen and RocketDial must hold the very same mResource object.
		assertSame(RocketDial.mResource, WelcomeScreen.mResource);

		// turning the page moves the indicator
		WelcomeScreen.myTabPage.setCurrentItem(2);
		ImageView indicator = ws.findViewById(R.id.welcomescreen_page_indicator);
		// Page 2 must show indicator image 2.
		assertEquals(R.drawable.welcome_page_indicator_img2, shadowOf(indicator.getDrawable()).getCreatedFromResId());

		// The upgrade action opens the last page, index 5, and its indicator.
		WelcomeScreen up = Robolectric.buildActivity(WelcomeScreen.class,
				new Intent("belvenex.rocketdial.pro.WelcomeScreen_UpGrade")).setup().get();
		assertEquals(5, WelcomeScreen.myTabPage.getCurrentItem());
		assertEquals(titles[5], currentTitle(up));
		indicator = up.findViewById(R.id.welcomescreen_page_indicator);
		assertEquals(R.drawable.welcome_page_indicator_img5, shadowOf(indicator.getDrawable()).getCreatedFromResId());

		// The guide action with STARTSCREEN 1 is expected to land on page 5 as well.
		Intent byExtra = new Intent(WelcomeScreen.ACTION_GUIDE).putExtra("STARTSCREEN", 1);
		Robolectric.buildActivity(WelcomeScreen.class, byExtra).setup();
		assertEquals(5, WelcomeScreen.myTabPage.getCurrentItem());
	}

	@Test
	public void welcomeScreenLoadsCustomNumberFormats() {
		// Format 7 uses the custom patterns, separated by ";". A ten-digit number takes the
		// ten-'#' pattern, so 5035550123 becomes "(503) 555-0123".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("phonenumber_format", "7")
				.putString("custom_phonenumber_format", "###-####;(###) ###-####").commit();
		// Creating WelcomeScreen loads the format settings into the static RD_Configuration.
		Robolectric.buildActivity(WelcomeScreen.class).setup();
		assertEquals(7, RD_Configuration.m_Config_phoneformattype);
		assertEquals("(503) 555-0123", PhoneNumFormatUtil.format("5035550123"));
	}

	@Test
	public void welcomeScreenTakesTheUkrainianFormatOnAUkrainianDevice() {
		// With no stored preference, a uk-rUA device gets format type 3.
		RuntimeEnvironment.setQualifiers("uk-rUA");
		Robolectric.buildActivity(WelcomeScreen.class).setup();
		assertEquals(3, RD_Configuration.m_Config_phoneformattype);
	}

	@Test
	public void userGuideShowsAssetPageAndGoesBackWithinIt() throws Exception {
		ActivityController<UserGuideWebView> controller = Robolectric.buildActivity(UserGuideWebView.class).setup();
		UserGuideWebView guide = controller.get();
		WebView web = guide.findViewById(R.id.userguide_webview_main);
		assertEquals("file:///android_asset/index.htm", shadowOf(web).getLastLoadedUrl());
		InputStream in = guide.getAssets().open("index.htm");
		// The "\\A" delimiter makes the Scanner return the whole asset as one token.
		String page = new Scanner(in).useDelimiter("\\A").next();
		assertTrue(page.contains("dial pad") && page.contains("caller ID"));

		// a link followed within the page
		shadowOf(web).pushEntryToHistory("file:///android_asset/index.htm");
		shadowOf(web).pushEntryToHistory("file:///android_asset/index.htm#callerid");
		guide.onBackPressed();
		assertFalse(guide.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		guide.onBackPressed();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void multiChoiceRowsFlipTheCallersChoices() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] chosen = { true, false };
		final ArrayList<Integer> told = new ArrayList<Integer>();
		// The view flips the caller's chosen array in place and reports each flipped position to
		// the callback.
		MultiChoiceSelectionView view = new MultiChoiceSelectionView(act, new String[] { "Phone", "Google" },
				chosen, position -> told.add(position));
		assertEquals(2, view.getChildCount());
		CheckBox first = view.getChildAt(0).findViewById(R.id.listview_multichoiceitem_checkboxbutton);
		assertTrue(first.isChecked());

		// Clicking the row and clicking its checkbox both flip the choice, and the callback
		// records positions in click order: 1, then 0.
		view.getChildAt(1).performClick();
		CheckBox second = view.getChildAt(1).findViewById(R.id.listview_multichoiceitem_checkboxbutton);
		assertTrue(chosen[1] && second.isChecked());
		first.performClick();
		assertFalse(chosen[0] || first.isChecked());
		assertEquals("[1, 0]", told.toString());

		// refresh rebuilds the rows from the new labels, so one label gives one row.
		view.setSortMethodData(new String[] { "SIM" });
		view.refresh();
		assertEquals(1, view.getChildCount());
		TextView name = view.getChildAt(0).findViewById(R.id.listview_multichoiceitem_name);
		assertEquals("SIM", name.getText().toString());

		// built as from a layout: its rows flip a selection of its own
		view = new MultiChoiceSelectionView(act, null);
		view.setSortMethodData(new String[] { "Phone", "SIM" });
		view.refresh();
		view.getChildAt(1).performClick();
		assertTrue(((CheckBox) view.getChildAt(1).findViewById(R.id.listview_multichoiceitem_checkboxbutton)).isChecked());
	}

	@Test
	public void listItemDragViewMovesTheRowPicture() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ListItemDragView drag = new ListItemDragView(act);
		FrameLayout parent = new FrameLayout(act);
		parent.addView(drag);
		act.setContentView(parent);
		// The parent is measured and laid out at exactly 480 × 100, matching the row bitmap used
		// below.
		parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 480, 100);
		assertEquals("Call", ((TextView) drag.findViewById(R.id.listitemdrag_hinttext_left)).getText().toString());
		assertEquals("Message", ((TextView) drag.findViewById(R.id.listitemdrag_hinttext_right)).getText().toString());

		Bitmap row = Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888);
		drag.startDragging(row, 0);
		// Moving the picture 100 pixels left gives left = -100 and right = -100 + 480 = 380. At
		// this offset the test expects the right hint text and the left picture at alpha 62.
		drag.DragImageView(parent, -100, 0);
		assertEquals(-100, drag.mimageview.getLeft());
		assertEquals(380, drag.mimageview.getRight());
		TextView right = drag.findViewById(R.id.listitemdrag_hinttext_right);
		assertEquals(62, android.graphics.Color.alpha(right.getCurrentTextColor()));
		ImageView leftPic = drag.findViewById(R.id.listitemdrag_image_left);
		assertEquals(62, leftPic.getDrawable().getAlpha());

		// Both the trigger and the reset leave an animation on the picture. stopDragging then
		// clears its drawable.
		drag.doTriggerAnimation(-1, null);
		ShadowLooper.idleMainLooper();
		assertNotNull(drag.mimageview.getAnimation());
		drag.doResetAnimation(null);
		ShadowLooper.idleMainLooper();
		assertNotNull(drag.mimageview.getAnimation());

		drag.stopDragging();
		assertNull(drag.mimageview.getDrawable());
	}
}
