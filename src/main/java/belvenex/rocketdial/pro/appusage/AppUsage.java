package belvenex.rocketdial.pro.appusage;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AppUsage {

	/** The authority of the AppUsage content provider */
	public static final String AUTHORITY = "belvenex.rocketdial.appusage_trial2";

    // This class cannot be instantiated
    private AppUsage() {
    }

    /**
     * Column names and URI of the appusage table; CONTENT_URI is built from AUTHORITY, so changing
     * AUTHORITY changes it too.
     */
    public static final class AppUsageItem implements BaseColumns {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/appusage");
        /**
         * The stored column is "name", so queries must use this constant rather than the field
         * name.
         */
        public static final String PACKAGENAME = "name";
        public static final String APP_NAME = "app_name";
        public static final String LAST_TOUCH_DATE = "lasttouchedtime";
        public static final String TOUCHEDCOUNT = "touchedcount";
        public static final String PLACEHOLDER = "placeholder";
        
    	/**
    	 * Holders for one row's values; nothing here fills them from a cursor.
    	 */
    	public String packagename;
    	public String appname;
    	public long last_touche_date;
    	public int id;
    	public int touchedcount;
    	public String placeholder;
        
        public static String _ID = "_id";
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = LAST_TOUCH_DATE + " DESC";
        
        // A projection of all columns in the items table.
        static final String[] QUERY_COLUMNS = {
                _ID,
                PACKAGENAME,
                APP_NAME,
                LAST_TOUCH_DATE,
                TOUCHEDCOUNT,
                PLACEHOLDER
        };
        
        /**
         * These positions follow the order of QUERY_COLUMNS; reordering or inserting a column
         * there means renumbering every index below, or cursor reads get the wrong column.
         */
        public static final int ID_INDEX = 0;
        public static final int PACKAGENAME_INDEX = 1;
        public static final int APPNAME_INDEX = 2;
        public static final int LAST_TOUCH_DATE_INDEX = 3;
        public static final int TOUCHEDCOUNT_INDEX = 4;
        public static final int PLACEHOLDER_INDEX = 5;

        AppUsageItem() {
        }
    }
    
    /**
     * The MIME type of {@link AppUsageItem#CONTENT_URI} providing a directory of app usage items.
     */
    public static final String CONTENT_TYPE = "rocketdial.usage";

    /**
     * The MIME type of a single app usage item.
     */
    public static final String CONTENT_ITEM_TYPE = "rocketdial.appusageitem";

}
