/*
 * Defines the fiscalData table and its content URI. scheme is the current layout, and schemeOld is
 * the same table without receipt_type. updateScheme adds exactly that column, so applying it to a
 * schemeOld table yields the column set of scheme, with receipt_type placed last rather than in
 * its scheme position.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.db.R;

 public class FiscalDataTable {
    private FiscalDataTable() {
    }

    public static final String table_name = "fiscalData";

    /**
     * Only ptk and type are required beyond _ID. emergency_payment_id and payment_id are both
     * nullable, so a row may carry either one, both or neither.
     */
    public static String scheme = "CREATE TABLE " + table_name + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            Columns.emergency_payment_id + " REAL," +
            Columns.payment_id + " INTEGER," +
            Columns.ptk + " TEXT NOT NULL," +
            Columns.receipt_num + " TEXT," +
            Columns.receipt_doc_num + " TEXT," +
            Columns.type + " TEXT NOT NULL," +
            Columns.receipt_type + " TEXT," +
            Columns.deposit + " REAL," +
            Columns.print_text + " TEXT," +
            " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE" +
            ");";

    public static String schemeOld = "CREATE TABLE " + table_name + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            Columns.emergency_payment_id + " REAL," +
            Columns.payment_id + " INTEGER," +
            Columns.ptk + " TEXT NOT NULL," +
            Columns.receipt_num + " TEXT," +
            Columns.receipt_doc_num + " TEXT," +
            Columns.type + " TEXT NOT NULL," +
            Columns.deposit + " REAL," +
            Columns.print_text + " TEXT," +
            " UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE" +
            ");";

    /**
     * Adds a nullable TEXT column with no default, so existing rows read receipt_type as NULL
     * afterwards.
     */
    public static String updateScheme = "ALTER TABLE " + table_name + " add column " + Columns.receipt_type + " TEXT;";

    public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";


    public static final Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getString(R.string.desc_authority) + "/" + table_name);
    }

    public class Columns implements BaseColumns {

        public final static String emergency_payment_id = "emergency_payment_id";
        public final static String payment_id = "payment_id";
        public final static String ptk = "ptk";

        public final static String receipt_num = "receipt_num";
        public final static String receipt_doc_num = "receipt_doc_num";
        public final static String type = "type";
        public final static String receipt_type = "receipt_type";
        public final static String deposit = "deposit";
        public final static String print_text = "print_text";

        private Columns() {
        }
    }
}
