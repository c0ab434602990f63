/*
 * Defines the emergencyPayments table and its content URI. scheme is the current layout. oldScheme
 * is the same layout without payment_id, reason and deposit. Columns supplies the column names,
 * and _ID is inherited from BaseColumns.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.db.R;

public class EmergencyPaymentsTable {
    public static final String table_name = "emergencyPayments";

    /**
     * Names the desc column as a bare string rather than through Columns.desc, so renaming that
     * column means editing this string too.
     */
    public static final String default_sort_order = "desc collate localized asc";

    /**
     * An insert must supply amount, vat, device_date_time, hash, receipt_type and statistic_type,
     * since each is NOT NULL with no default. deposit is NOT NULL but falls back to 0. Every other
     * column may be NULL.
     */
    public static String scheme = "CREATE TABLE " + table_name + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            Columns.payment_id + " INTEGER," +
            Columns.desc + " TEXT," +
            Columns.reason + " TEXT," +
            Columns.amount + " REAL NOT NULL," +
            Columns.deposit + " REAL NOT NULL DEFAULT 0," +
            Columns.lat + " REAL," +
            Columns.lon + " REAL," +
            Columns.vat + " INTEGER NOT NULL," +
            Columns.device_date_time + " INTEGER NOT NULL," +
            Columns.ecr_date_time + " INTEGER," +
            Columns.ecr_serial + " TEXT," +
            Columns.receipt_num + " TEXT," +
            Columns.receipt_doc_num + " TEXT," +
            Columns.offline_num + " TEXT," +
            Columns.data + " TEXT," +
            Columns.hash + " TEXT NOT NULL," +
            Columns.receipt_type + " INTEGER NOT NULL," +
            Columns.statistic_type + " TEXT NOT NULL," +
            Columns.status + " TEXT," +
            " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE" +
            ");";

    /**
     * Compared with scheme, this lacks payment_id, reason and deposit. Every other column and
     * constraint is the same.
     */
    public static String oldScheme = "CREATE TABLE " + table_name + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            Columns.desc + " TEXT," +
            Columns.amount + " REAL NOT NULL," +
            Columns.lat + " REAL," +
            Columns.lon + " REAL," +
            Columns.vat + " INTEGER NOT NULL," +
            Columns.device_date_time + " INTEGER NOT NULL," +
            Columns.ecr_date_time + " INTEGER," +
            Columns.ecr_serial + " TEXT," +
            Columns.receipt_num + " TEXT," +
            Columns.receipt_doc_num + " TEXT," +
            Columns.offline_num + " TEXT," +
            Columns.data + " TEXT," +
            Columns.hash + " TEXT NOT NULL," +
            Columns.receipt_type + " INTEGER NOT NULL," +
            Columns.statistic_type + " TEXT NOT NULL," +
            Columns.status + " TEXT," +
            " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE" +
            ");";
    /**
     * IF EXISTS means this statement does nothing when the table is absent, instead of failing.
     */
    public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";




    public static final Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getString(R.string.desc_authority) + "/" + table_name);
    }

    private EmergencyPaymentsTable() {}

    /**
     * Holds the name of every column used in both create statements.
     */
    public class Columns implements BaseColumns {
        public final static String payment_id = "payment_id";
        public final static String desc = "desc";
        public final static String reason = "reason";
        public final static String amount = "amount";
        public final static String deposit = "deposit";
        public final static String lat = "lat";
        public final static String lon = "lon";
        public final static String vat = "vat";
        public final static String device_date_time = "device_date_time";
        public final static String ecr_date_time = "ecr_date_time";
        public final static String ecr_serial = "ecr_serial";
        public final static String receipt_num = "receipt_num";
        public final static String receipt_doc_num = "receipt_doc_num";
        public final static String offline_num = "offline_num";
        public final static String data = "data";
        public final static String hash = "hash";
        public final static String receipt_type = "receipt_type";
        public final static String statistic_type = "statistic_type";
        public final static String status = "status";

        private Columns() {}
    }
}
