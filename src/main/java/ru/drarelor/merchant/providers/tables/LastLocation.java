/*
 * Defines the last_location table, which keeps a single location fix. get always sets loc_id to 1,
 * and loc_id is UNIQUE with ON CONFLICT REPLACE, so each insert of its values removes the previous
 * row and stores the new one.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.db.R;

public class LastLocation {
    public static final String table_name = "last_location";

    /**
     * Orders by _ID, newest first. With one row kept, this only matters if other rows are written
     * without loc_id 1.
     */
    public static final String default_sort_order = Columns._ID + " collate localized desc";

    /**
     * _ID has no NOT NULL here, but as INTEGER PRIMARY KEY it is the rowid and is filled in
     * automatically.
     */
    public static String scheme = "CREATE TABLE " + table_name + " (" +

            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            Columns.loc_id + " INTEGER," +
            Columns.lat + " REAL," +
            Columns.lon + " REAL," +
            Columns.time + " INTEGER," +
            Columns.speed + " REAL," +
            Columns.altitude + " REAL," +
            Columns.bearing + " REAL," +
            Columns.accuracy + " REAL," +
            Columns.provider + " TEXT," +

            "UNIQUE (" + Columns.loc_id + ") ON CONFLICT REPLACE" +
            ");";

    /**
     * IF EXISTS makes dropping a missing table a no-op.
     */
    public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";



    public static final Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getString(R.string.desc_authority) + "/" + table_name);
    }

    /**
     * speed, altitude, bearing and accuracy are primitives and so always stored. lat, lon and time
     * are boxed, so a null becomes SQL NULL. For example, inserting the values from two calls with
     * different coordinates leaves one row holding the second fix, with a new _ID.
     */
    public static ContentValues get(Double lat, Double lon, Long time, float speed, double altitude, float bearing, float accuracy, String provider) {
        // A fixed key, so the REPLACE rule on loc_id swaps out the same row on every insert.
        int loc_id = 1;

        ContentValues cv = new ContentValues();
        cv.put(Columns.loc_id, loc_id);
        cv.put(Columns.lat, lat);
        cv.put(Columns.lon, lon);
        cv.put(Columns.time, time);
        cv.put(Columns.speed, speed);
        cv.put(Columns.altitude, altitude);
        cv.put(Columns.accuracy, accuracy);
        cv.put(Columns.bearing, bearing);
        cv.put(Columns.provider, provider);

        return cv;
    }

    public class Columns implements BaseColumns {

        public final static String lat = "lat";
        public final static String lon = "lon";
        public final static String time = "time";
        public final static String speed = "speed";
        public final static String altitude = "altitude";
        public final static String bearing = "bearing";
        public final static String provider = "provider";
        public final static String loc_id = "loc_id";
        public final static String accuracy = "accuracy";

        private Columns() {}
    }
}
