/*
 * Checks the state of external storage and writes a picture file, optionally adding it to the
 * media store. savePhoto writes either ready JPEG bytes or a compressed bitmap and closes the
 * stream before the media store insert. On failure it logs and returns null.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import belvenex.rocketdial.pro.Logger;

/**
 * External storage: whether it can be used, and saving a picture to it.
 */
public class StorageUtils {

	private static final String TAG = "StorageUtils";

	/** True when external storage is mounted; with requireWritable, only when it is writable too. */
	public static boolean isStorageAvailable(boolean requireWritable) {
		String state = Environment.getExternalStorageState();
		// A writable mount passes whatever requireWritable is; a read-only mount passes only when
		// writing is not required.
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		return !requireWritable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Writes the picture to directory/filename: jpegData as it is, else the bitmap (PNG for a
	 * ".png" name, else JPEG). With addToMediaStore it is also listed in the media store, under
	 * title and dateTaken. Returns the file's Uri, or null if it could not be written.
	 */
	public static Uri savePhoto(ContentResolver cr, String title, long dateTaken, Location location,
			String directory, String filename, Bitmap source, byte[] jpegData, int[] degree,
			boolean addToMediaStore) {
		OutputStream out = null;
		try {
			File dir = new File(directory);
			// Missing parent folders are created. If they cannot be, opening the stream throws and
			// the method returns null.
			dir.mkdirs();
			File file = new File(dir, filename);
			out = new FileOutputStream(file);
			if (jpegData != null) {
				out.write(jpegData);
			} else {
				// Only the name's ending picks the format, and the test is case-sensitive: "a.PNG"
				// is written as JPEG at quality 90.
				source.compress(filename.endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			}
			out.close();
			// Setting out to null leaves the finally block with nothing to close when all went
			// well; it closes the stream only after an exception.
			out = null;
			if (addToMediaStore) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, title);
				values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
				// The media store row points at the file by its absolute path.
				values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			return Uri.fromFile(file);
		} catch (Exception e) {
			Logger.logException(TAG, e);
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		}
	}
}
