package devicestub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.util.ArrayList;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * STAND-IN, not project code: the phone's own contacts and call-log content providers, which the
 * host (Robolectric) lacks. It keeps its rows in an in-memory SQLite database and answers the
 * ContactsContract and CallLog URIs that the app uses (contacts, contacts/#, contacts/lookup/KEY,
 * contacts/#/photo, contacts/#/data, raw_contacts, data, data/phones, data/phones/filter/NUMBER,
 * data/emails, phone_lookup/NUMBER with real number matching, calls). Inserting a raw contact
 * without a contact id makes a new contact; a structured-name row names its contact and the
 * first photo row becomes its photo. load() fills it from a small text file (see its comment).
 * Tests and the start runner register it under the authorities "com.android.contacts" and
 * "call_log".
 */
public class DeviceDataProvider extends ContentProvider {

	private SQLiteDatabase db;

	private static final String PHONE = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

	@Override
	public boolean onCreate() {
		// The database is memory-only, so every provider instance starts empty, whereas the
		// platform provider keeps its rows in a file.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " lookup TEXT, photo_id INTEGER, starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
				+ " last_time_contacted INTEGER DEFAULT 0, custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0,"
				+ " in_visible_group INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
				+ " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0, sourceid TEXT,"
				+ " version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
				+ " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
		for (int i = 1; i <= 14; i++)
			data.append(", data").append(i).append(" TEXT");
		db.execSQL(data.append(", data15 BLOB)").toString());
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
				+ " duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, is_read INTEGER DEFAULT 0,"
				+ " name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, geocoded_location TEXT)");
		// display_name_alt and sort_key only copy display_name, and photo_uri and photo_thumb_uri
		// are always NULL, whereas the platform derives an alternative name order, a sort key and
		// photo URIs.
		db.execSQL("CREATE VIEW view_contacts AS SELECT contacts.*, display_name AS display_name_primary,"
				+ " display_name AS display_name_alt, display_name AS sort_key,"
				+ " (SELECT COUNT(*) > 0 FROM data JOIN raw_contacts r ON data.raw_contact_id = r._id"
				+ " WHERE r.contact_id = contacts._id AND data.mimetype = '" + PHONE + "') AS has_phone_number,"
				+ " NULL AS photo_uri, NULL AS photo_thumb_uri FROM contacts");
		db.execSQL("CREATE VIEW view_raw_contacts AS SELECT raw_contacts.*, c.display_name AS display_name,"
				+ " c.display_name AS display_name_primary FROM raw_contacts LEFT JOIN contacts c ON c._id = raw_contacts.contact_id");
		// Here has_phone_number is fixed at 1 for every row, unlike view_contacts and the
		// platform, which count the contact's phone rows.
		db.execSQL("CREATE VIEW view_data AS SELECT data.*, r.contact_id AS contact_id, r.account_name AS account_name,"
				+ " r.account_type AS account_type, c.display_name AS display_name, c.display_name AS display_name_primary,"
				+ " c.display_name AS sort_key, c.lookup AS lookup, c.photo_id AS photo_id, c.starred AS starred,"
				+ " c.times_contacted AS times_contacted, c.last_time_contacted AS last_time_contacted,"
				+ " c.custom_ringtone AS custom_ringtone, c.in_visible_group AS in_visible_group, 1 AS has_phone_number"
				+ " FROM data JOIN raw_contacts r ON data.raw_contact_id = r._id JOIN contacts c ON c._id = r.contact_id");
		return true;
	}

	/** The rows that a URI names: a table or view, and the condition that picks them. */
	private static class Target {
		String table;
		String where;
		ArrayList<String> args = new ArrayList<String>();

		Target(String table, String where, String... args) {
			this.table = table;
			this.where = where;
			for (String a : args)
				this.args.add(a);
		}
	}

	private Target target(Uri uri) {
		java.util.List<String> p = uri.getPathSegments();
		String first = p.isEmpty() ? "" : p.get(0);
		if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
			if (p.size() == 2 && !"filter".equals(p.get(1)))
				return new Target("calls", "_id = ?", p.get(1));
			if (p.size() == 3 && "filter".equals(p.get(1)))
				return numberTarget("calls", "_id", "calls", "number", p.get(2));
			return new Target("calls", null);
		}
		if (first.equals("contacts")) {
			if (p.size() == 1)
				return new Target("view_contacts", null);
			if (p.get(1).equals("lookup")) {
				if (p.size() > 3)
					return new Target("view_contacts", "_id = ?", p.get(3));
				return new Target("view_contacts", "lookup = ?", p.get(2));
			}
			// The filter matches any substring of the display name, whereas the platform matches
			// prefixes of name words and other fields.
			if (p.get(1).equals("filter"))
				return new Target("view_contacts", "display_name LIKE ?",
						"%" + (p.size() > 2 ? p.get(2) : "") + "%");
			if (p.size() == 2)
				return new Target("view_contacts", "_id = ?", p.get(1));
			if (p.get(2).equals("photo"))
				return new Target("view_data", "contact_id = ? AND _id = photo_id", p.get(1));
			return new Target("view_data", "contact_id = ?", p.get(1));
		}
		if (first.equals("raw_contacts")) {
			if (p.size() == 1)
				return new Target("view_raw_contacts", null);
			if (p.size() == 2)
				return new Target("view_raw_contacts", "_id = ?", p.get(1));
			return new Target("view_data", "raw_contact_id = ?", p.get(1));
		}
		if (first.equals("phone_lookup"))
			return numberTarget("(SELECT contact_id AS _id, contact_id, display_name, lookup, photo_id,"
					+ " data1 AS number, data2 AS type, data3 AS label, data4 AS normalized_number, starred,"
					+ " times_contacted, last_time_contacted, custom_ringtone, has_phone_number, in_visible_group,"
					+ " NULL AS photo_uri, NULL AS photo_thumb_uri, _id AS data_id FROM view_data WHERE mimetype = '"
					+ PHONE + "')", "data_id", "view_data WHERE mimetype = '" + PHONE + "'", "data1",
					p.size() > 1 ? p.get(1) : "");
		if (first.equals("data")) {
			if (p.size() == 1)
				return new Target("view_data", null);
			String kind = p.get(1);
			String mimetype = kind.equals("phones") ? PHONE
					: kind.equals("emails") ? CommonDataKinds.Email.CONTENT_ITEM_TYPE
					: kind.equals("postals") ? CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE : null;
			if (mimetype == null)
				return new Target("view_data", "_id = ?", kind);
			Target t = new Target("view_data", "mimetype = ?", mimetype);
			if (p.size() == 3) {
				t.where += " AND _id = ?";
				t.args.add(p.get(2));
			} else if (p.size() == 4 && p.get(2).equals("filter")) {
				Target n = numberTarget("view_data", "_id", "view_data", "data1", p.get(3));
				t.where += " AND " + n.where;
				t.args.addAll(n.args);
			}
			return t;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/**
	 * The rows of a table whose idColumn is the _id of a row of source whose number column is
	 * the same phone number as the one given.
	 */
	private Target numberTarget(String table, String idColumn, String source, String column, String number) {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT _id, " + column + " FROM " + source, null);
		while (c.moveToNext()) {
			if (c.getString(1) != null && PhoneNumberUtils.compare(c.getString(1), number))
				ids.add(c.getString(0));
		}
		c.close();
		Target t = new Target(table, idColumn + " IN (" + TextUtils.join(",", java.util.Collections.nCopies(ids.size(), "?")) + ")");
		t.args.addAll(ids);
		return t;
	}

	private static String[] merge(Target t, String selection, String[] selectionArgs, StringBuilder where) {
		ArrayList<String> args = new ArrayList<String>(t.args);
		if (t.where != null)
			where.append("(").append(t.where).append(")");
		if (!TextUtils.isEmpty(selection)) {
			if (where.length() > 0)
				where.append(" AND ");
			where.append("(").append(selection).append(")");
			if (selectionArgs != null)
				for (String a : selectionArgs)
					args.add(a);
		}
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		StringBuilder where = new StringBuilder();
		String[] args = merge(t, selection, selectionArgs, where);
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(t.table.startsWith("(") ? t.table + " AS t" : t.table);
		String limit = uri.getQueryParameter("limit");
		Cursor c = qb.query(db, projection, where.length() > 0 ? where.toString() : null, args, null, null,
				sortOrder, limit);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		ContentValues v = new ContentValues(values);
		if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
			return ContentUris.withAppendedId(uri, db.insert("calls", null, v));
		}
		if (first.equals("raw_contacts")) {
			if (!v.containsKey("contact_id")) {
				// Every raw contact without a contact_id gets a new contact of its own, whereas
				// the platform may join it to an existing contact with the same name or number.
				long contactId = db.insert("contacts", "display_name", new ContentValues());
				db.execSQL("UPDATE contacts SET lookup = ? WHERE _id = ?",
						new Object[] { "lookup" + contactId, contactId });
				v.put("contact_id", contactId);
			}
			long id = db.insert("raw_contacts", null, v);
			notifyChange(uri);
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
		}
		if (first.equals("data")) {
			if (PHONE.equals(v.getAsString("mimetype")) && v.getAsString("data1") != null && !v.containsKey("data4"))
				v.put("data4", PhoneNumberUtils.normalizeNumber(v.getAsString("data1")));
			long id = db.insert("data", null, v);
			String contactOf = "(SELECT contact_id FROM raw_contacts WHERE _id = ?)";
			String mimetype = v.getAsString("mimetype");
			if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype) && v.getAsString("data1") != null)
				db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = " + contactOf,
						new Object[] { v.getAsString("data1"), v.getAsLong("raw_contact_id") });
			if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimetype))
				db.execSQL("UPDATE contacts SET photo_id = ? WHERE photo_id IS NULL AND _id = " + contactOf,
						new Object[] { id, v.getAsLong("raw_contact_id") });
			notifyChange(uri);
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
		}
		throw new IllegalArgumentException("Insert not supported on " + uri);
	}

	/** The table that an update or delete of the URI writes to. */
	private String writeTable(String table) {
		if (table.equals("view_contacts"))
			return "contacts";
		if (table.equals("view_raw_contacts"))
			return "raw_contacts";
		if (table.equals("view_data"))
			return "data";
		return table;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		String table = writeTable(t.table);
		// No version or dirty flag changes here, whereas the platform marks an updated raw contact
		// dirty and raises its version.
		int n = db.update(table, values, idsWhere(t, selection, selectionArgs), null);
		notifyChange(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		// Rows are removed outright, raw contacts included, whereas the platform, without the
		// sync-adapter parameter, only marks raw contacts deleted.
		int n = db.delete(writeTable(t.table), idsWhere(t, selection, selectionArgs), null);
		notifyChange(uri);
		return n;
	}

	/** "_id IN (...)" of the rows that the URI and selection pick, read through the view. */
	private String idsWhere(Target t, String selection, String[] selectionArgs) {
		StringBuilder where = new StringBuilder();
		String[] args = merge(t, selection, selectionArgs, where);
		ArrayList<String> ids = new ArrayList<String>();
		Cursor c = db.query(t.table, new String[] { "_id" }, where.length() > 0 ? where.toString() : null, args,
				null, null, null);
		while (c.moveToNext())
			ids.add(String.valueOf(c.getLong(0)));
		c.close();
		return "_id IN (" + TextUtils.join(",", ids) + ")";
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		// Always null, whereas the platform returns the MIME type of each contacts and call-log
		// URI.
		return null;
	}

	/**
	 * Fills the provider through the resolver from lines of '|'-separated fields ('#' starts a
	 * comment):
	 *   contact|NAME|ACCOUNT_NAME|ACCOUNT_TYPE     a new contact with one raw contact
	 *   account|ACCOUNT_NAME|ACCOUNT_TYPE          another raw contact of the last contact
	 *   phone|NUMBER|TYPE, email|ADDRESS, org|COMPANY, nickname|NAME, photo|#RRGGBB
	 *                                              rows of the last raw contact
	 *   call|NUMBER|TYPE|MINUTES_AGO|DURATION      a call-log row (type 1 in, 2 out, 3 missed)
	 */
	public static void load(ContentResolver resolver, Reader source) throws Exception {
		BufferedReader in = new BufferedReader(source);
		long contactId = -1, rawId = -1;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|");
			ContentValues v = new ContentValues();
			if (f[0].equals("contact") || f[0].equals("account")) {
				int a = f[0].equals("contact") ? 2 : 1;
				if (f[0].equals("account"))
					v.put("contact_id", contactId);
				v.put("account_name", f[a]);
				v.put("account_type", f[a + 1]);
				rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, v));
				Cursor c = resolver.query(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId),
						new String[] { "contact_id" }, null, null, null);
				c.moveToFirst();
				contactId = c.getLong(0);
				c.close();
				if (f[0].equals("contact"))
					insertData(resolver, rawId, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, f[1], null);
			} else if (f[0].equals("phone")) {
				insertData(resolver, rawId, PHONE, f[1], f[2]);
			} else if (f[0].equals("email")) {
				insertData(resolver, rawId, CommonDataKinds.Email.CONTENT_ITEM_TYPE, f[1], "1");
			} else if (f[0].equals("org")) {
				insertData(resolver, rawId, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, f[1], "1");
			} else if (f[0].equals("nickname")) {
				insertData(resolver, rawId, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, f[1], "1");
			} else if (f[0].equals("photo")) {
				Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
				b.eraseColor(Color.parseColor(f[1]));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
				v.put("raw_contact_id", rawId);
				v.put("mimetype", CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				v.put("data15", out.toByteArray());
				resolver.insert(ContactsContract.Data.CONTENT_URI, v);
			} else if (f[0].equals("call")) {
				v.put("number", f[1]);
				v.put("type", Integer.parseInt(f[2]));
				v.put("date", System.currentTimeMillis() - Long.parseLong(f[3]) * 60000L);
				v.put("duration", Long.parseLong(f[4]));
				resolver.insert(CallLog.Calls.CONTENT_URI, v);
			}
		}
	}

	private static void insertData(ContentResolver resolver, long rawId, String mimetype, String data1, String data2) {
		ContentValues v = new ContentValues();
		v.put("raw_contact_id", rawId);
		v.put("mimetype", mimetype);
		v.put("data1", data1);
		if (data2 != null)
			v.put("data2", data2);
		resolver.insert(ContactsContract.Data.CONTENT_URI, v);
	}
}
