/*
 * Runs as a JUnit test under Robolectric, so an app activity can be started without a device. It
 * installs the sample data and builds the Intent from system properties. It then starts the
 * activity through its full setup and drains the main looper. Last, it prints the visible texts
 * and draws the window's view tree into a 360 by 640 bitmap.
 */
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import devicestub.DeviceData;

/**
 * The start command (see README): launches the manifest's launcher activity, or the activity
 * given by -Dactivity=CLASS, with -Daction=ACTION and -Dextras=KEY=VALUE,KEY=VALUE (a whole
 * number is put as an int), on the sample device data; prints the texts on screen and writes a
 * PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = { belvenex.rocketdial.pro.RealTabHost.class,
		belvenex.rocketdial.pro.RealTabHost.Spec.class, belvenex.rocketdial.pro.RealTabHost.Tabs.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		// System.getProperty gives null when -Ddata is absent, and that null is what installSample
		// receives.
		DeviceData.installSample(System.getProperty("data"));
		Intent intent;
		String activity = System.getProperty("activity", "");
		if (activity.isEmpty()) {
			// Without -Dactivity the package's launcher Intent is used; its component names the
			// class that is loaded below.
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			intent = new Intent();
			intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), activity));
		}
		if (!System.getProperty("action", "").isEmpty())
			intent.setAction(System.getProperty("action"));
		// Pairs with no '=' are skipped; a pair splits at its first '=', so
		// -Dextras=COUNT=3,NAME=a=b puts the int 3 and the string "a=b".
		for (String pair : System.getProperty("extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String key = pair.substring(0, eq), value = pair.substring(eq + 1);
			// At most nine digits keeps parseInt from overflowing, so "1234567890" goes in as a
			// string.
			if (value.matches("-?\\d{1,9}"))
				intent.putExtra(key, Integer.parseInt(value));
			else
				intent.putExtra(key, value);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs the work that setup posted, so the texts and the picture show the settled screen.
		ShadowLooper.idleMainLooper();

		View root = shown.getWindow().getDecorView();
		System.out.println("== " + cls.getSimpleName() + " ==");
		printTexts(root);
		// An exact measure and layout at 360 by 640 pixels are forced before drawing, so the view
		// tree matches the bitmap whatever size the window had.
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + cls.getSimpleName() + ".png");
		// mkdirs creates target/screens on first use; the file is named after the activity and
		// overwritten on each run.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screen: " + out.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped along with all its children, so only what could be
		// on screen is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
