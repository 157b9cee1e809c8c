/*
 * Finds contact photos in two ways. One decodes the photo blob stored in a contacts data row. The
 * other checks a fixed folder for an HD photo file named after a lookup key or after a number's
 * digits. Every method is static and returns null, not an exception, when nothing is found or the
 * query fails.
 */
package belvenex.rocketdial.pro.ComonUtils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;

import belvenex.rocketdial.pro.Logger;

/**
 * Contact photos for the caller ID screens: the small photo in the contacts database, and the
 * HD photo files kept on external storage for a contact (by lookup key) or a number.
 */
public class PhotoUtils {

	private static final String TAG = "PhotoUtils";

	/** Folder of the HD photos: <lookup key>.jpg or <number digits>.jpg. */
	public static final String HD_PHOTO_DIR = "/sdcard/rocketdial/HDPhoto/";

	/** The photo of the contacts database's data row photoId, or null. */
	public static Bitmap loadPhotoFromDatabase(Context context, int photoId) {
		// A photoId of zero or less is taken as no photo, so no query is made.
		if (photoId <= 0)
			return null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
					ContactsContract.Data._ID + "=?", new String[] { String.valueOf(photoId) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null)
					return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		} finally {
			// The cursor is closed in finally, so it is released even when the query or the
			// decoding throws.
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** The HD photo file of the contact with this lookup key, or null if there is none. */
	public static Uri getHdPhotoUriByKey(String lookupKey) {
		if (lookupKey == null)
			return null;
		return existingFile(lookupKey);
	}

	/** The HD photo file kept for this number, or null if there is none. */
	public static Uri getHdPhotoUriByNumber(String number) {
		if (number == null)
			return null;
		// Everything but digits is dropped, so "+1 (555) 010" looks for 1555010.jpg.
		return existingFile(number.replaceAll("[^0-9]", ""));
	}

	private static Uri existingFile(String name) {
		File file = new File(HD_PHOTO_DIR + name + ".jpg");
		return file.exists() ? Uri.fromFile(file) : null;
	}
}
