/*
 * Lets the caller ID screens build an RD_Lan_Resource and set its base resources through a static
 * call; both calls pass straight through to RD_Lan_Resource.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import belvenex.rocketdial.pro.utils.RD_Lan_Resource;

/** The caller ID screens' name for RD_Lan_Resource. */
public class ResourceWrapper extends RD_Lan_Resource {

	public ResourceWrapper(AssetManager assets, DisplayMetrics metrics, Configuration config) {
		super(assets, metrics, config);
	}

	public static void setBaseResources(Resources res) {
		setBaseResource(res);
	}
}
