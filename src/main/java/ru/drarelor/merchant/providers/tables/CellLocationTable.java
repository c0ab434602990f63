/*
 * Defines the cell_location table and its content URI. It also gives a helper that packs one
 * reading of provider, cid, lac, mcc, mnc and two coordinate pairs into ContentValues for the
 * caller to insert.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.db.R;

public class CellLocationTable {
    public static final String table_name = "cell_location";

    /**
     * Newest rows come first, since AUTOINCREMENT gives each insert a larger _ID and a collation
     * does not change how integers compare.
     */
    public static final String default_sort_order = Columns._ID + " collate localized desc";

    /**
     * Every column except _ID may be NULL. The UNIQUE on _ID repeats what the primary key already
     * enforces.
     */
    public static String scheme = "CREATE TABLE " + table_name + " (" +

            Columns._ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE," +
            Columns.provider + " TEXT," +
            Columns.cid + " TEXT," +
            Columns.lac + " TEXT," +
            Columns.mcc + " TEXT," +
            Columns.mnc + " TEXT," +
            Columns.lat + " REAL," +
            Columns.lon + " REAL," +
            Columns.nlat + " REAL," +
            Columns.nlon + " REAL," +


            "UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE);";

    public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";




    public static final Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getString(R.string.desc_authority) + "/" + table_name);
    }

    /**
     * Builds values only and writes nothing. Strings and boxed Doubles go in as given, so a null
     * is stored as SQL NULL, and _ID is left for the table to assign.
     */
    public static ContentValues get(String provider,String cid, String lac, String mcc, String mnc, Double lat, Double lon, Double nlat, Double nlon) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.provider, provider);
        cv.put(Columns.cid, cid);
        cv.put(Columns.lac, lac);
        cv.put(Columns.mcc, mcc);
        cv.put(Columns.mnc, mnc);
        cv.put(Columns.lat, lat);
        cv.put(Columns.lon, lon);
        cv.put(Columns.nlat, nlat);
        cv.put(Columns.nlon, nlon);

        return cv;
    }

    public class Columns implements BaseColumns {

        public final static String cid = "cid";
        public final static String lac = "lac";
        public final static String mcc = "mcc";
        public final static String mnc = "mnc";
        public final static String lat = "lat";
        public final static String lon = "lon";
        public final static String nlat = "nlat";
        public final static String nlon = "nlon";

        /**
         * The string ends in a space. In the CREATE statement that is just whitespace before TEXT,
         * and get uses this same constant as its ContentValues key.
         */
        public final static String provider = "provider ";

        private Columns() {}
    }
}
