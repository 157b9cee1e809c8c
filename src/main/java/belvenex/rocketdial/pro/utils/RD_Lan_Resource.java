/*
 * Subclasses Resources only to add one static slot for a base Resources object. setBaseResource
 * keeps the first non-null value it is given and ignores later calls, so the saved resources stay
 * those of the first call.
 */
package belvenex.rocketdial.pro.utils;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The app's string source. It shares the activity's AssetManager, so the language that
 * RocketDial.applyLanguage sets on the activity's resources is the language of its strings.
 */
public class RD_Lan_Resource extends Resources {

	/** The resources of the device's own language, kept before a language is applied. */
	public static Resources baseResource;

	public RD_Lan_Resource(AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}

	public static void setBaseResource(Resources res) {
		if (baseResource == null)
			baseResource = res;
	}
}
