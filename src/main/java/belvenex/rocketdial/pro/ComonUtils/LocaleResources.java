/*
 * Lets the contact picker build an RD_Lan_Resource and set its base resources under its own method
 * names; both calls pass straight through to RD_Lan_Resource.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import belvenex.rocketdial.pro.utils.RD_Lan_Resource;

/** The contact picker's name for RD_Lan_Resource. */
public class LocaleResources extends RD_Lan_Resource {

	public LocaleResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}

	public void saveDefaultResources(Resources res) {
		setBaseResource(res);
	}
}
