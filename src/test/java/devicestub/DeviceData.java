/*
 * Makes one DeviceDataProvider answer both the contacts and call-log authorities in a Robolectric
 * run, and can fill it from a text file through the application's content resolver.
 */
package devicestub;

import java.io.FileReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import android.provider.CallLog;
import android.provider.ContactsContract;

/** Registers the stand-in device-data provider in a Robolectric run, empty or with the sample data. */
public class DeviceData {

	public static DeviceDataProvider install() {
		DeviceDataProvider provider = Robolectric.setupContentProvider(DeviceDataProvider.class,
				ContactsContract.AUTHORITY);
		// setupContentProvider registers only the contacts authority, so the same instance is
		// registered again for call_log and both URIs share one database.
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
		return provider;
	}

	/** Installs the provider filled from stubs/device-data.txt (or the file given). */
	public static DeviceDataProvider installSample(String file) throws Exception {
		DeviceDataProvider provider = install();
		DeviceDataProvider.load(RuntimeEnvironment.getApplication().getContentResolver(),
				new FileReader(file == null ? "stubs/device-data.txt" : file));
		return provider;
	}
}
