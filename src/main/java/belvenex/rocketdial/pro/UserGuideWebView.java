/*
 * Shows the bundled HTML user guide from the app assets in a WebView.
 */
package belvenex.rocketdial.pro;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import belvenex.rocketdial.trail.R;

public class UserGuideWebView extends Activity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.userguide);
		 webview = (WebView)findViewById(R.id.userguide_webview_main);
		
		 webview.loadUrl("file:///android_asset/index.htm");
		 
	}
	
	@Override
	public void onBackPressed() 
	{

		// Back steps through pages visited inside the guide first, and leaves the activity only
		// when there is no history.
		if (webview.canGoBack()) {
			  webview.goBack();
		} else {
		   super.onBackPressed();
		}
	}
}
