/*
 * Nested so that one class name reaches all three shadows, which replace Robolectric's tab shadows
 * only when each is listed in @Config; an unlisted one leaves Robolectric's own shadow for that
 * class in force.
 */
package belvenex.rocketdial.pro;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost, TabSpec and TabActivity shadows keep the tabs in a list and lay out
 * nothing, so Help's tabs, lists and indicators would never exist. These shadows implement
 * nothing: with them the platform's own TabHost runs. Use
 * {@code @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, RealTabHost.Tabs.class})}.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Spec extends no shadow base, so TabSpec gets no shadow methods at all.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}
}
