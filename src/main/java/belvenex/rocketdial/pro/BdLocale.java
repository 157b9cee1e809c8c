/*
 * Forwards a language change for one activity to RocketDial.applyLanguage, passing the locale and
 * whether to restart.
 */
package belvenex.rocketdial.pro;

import android.app.Activity;
import android.content.Context;

/** Applies the chosen language to an activity, through RocketDial.applyLanguage. */
public class BdLocale {

	public void initApplicationLocale(Activity activity, String locale, Context appContext, boolean restart) {
		RocketDial.applyLanguage(activity, locale, restart);
	}
}
