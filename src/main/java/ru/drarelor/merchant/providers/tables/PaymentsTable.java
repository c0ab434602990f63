/*
 * Defines the payments table used by PaymentsProvider: create and drop SQL, a content URI built
 * from a string resource, and the column names.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.db.R;

public class PaymentsTable {
    public static final String table_name = "payments";


    /**
     * The unique pair includes _ID, which is already unique, so the constraint never replaces a
     * row because of payment_id. Several rows may share a payment_id, and PaymentsProvider's
     * updates and deletes act on all of them. status is nullable text holding a PaymentStatus
     * name.
     */
    public static String scheme = "CREATE TABLE " + table_name + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            Columns.payment_id + " TEXT NOT NULL," +
            Columns.desc + " TEXT NOT NULL," +
            Columns.amount + " REAL NOT NULL," +
            Columns.lat + " REAL," +
            Columns.lon + " REAL," +
            Columns.vat + " INTEGER NOT NULL," +
            Columns.device_date_time + " INTEGER NOT NULL," +
            Columns.reader_type + " INTEGER NOT NULL," +
            Columns.auth_code + " TEXT," +
            Columns.status + " TEXT," +
            " UNIQUE (" + Columns._ID + "," + Columns.payment_id + ") ON CONFLICT REPLACE" +
            ");";

    public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";


    public static final Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getString(R.string.desc_authority) + "/" + table_name);
    }

    private PaymentsTable() {}

    public class Columns implements BaseColumns {
        public final static String payment_id = "payment_id";
        public final static String desc = "desc";
        public final static String amount = "amount";
        public final static String lat = "lat";
        public final static String lon = "lon";
        public final static String vat = "vat";
        public final static String device_date_time = "device_date_time";
        public final static String reader_type = "reader_type";
        public final static String auth_code = "auth_code";
        public final static String status = "status";

        private Columns() {
        }
    }
}
