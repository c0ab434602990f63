/*
 * Holds the SQL and content URI for the receiptItems table: column names, a create statement, a
 * create statement for an older table named receiptItem, and a drop statement that targets only
 * the current table name. getContentUri builds the URI from the authority string resource, so a
 * Context is needed to reach the table.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.db.R;

public class ReceiptItemsTable {

    public class Columns implements BaseColumns {
        public static final String fiscal_data_id = "fiscal_data_id";
        public static final String desc = "desc";
        public static final String amount = "amount";
        public static final String count = "count";

        private Columns() {}
    }

    public final static String table_name = "receiptItems";
    /**
     * Each row points to a fiscal data record through fiscal_data_id, and count defaults to 1. A
     * row inserted with an existing _ID replaces the old row instead of failing.
     */
    public static String scheme = "CREATE TABLE "+table_name+" ("
            + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + Columns.fiscal_data_id + " INTEGER NOT NULL,"
            + Columns.desc + " TEXT,"
            + Columns.amount + " REAL NOT NULL,"
            + Columns.count + " INTEGER NOT NULL DEFAULT 1, " 
            + "UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE" + ");";
    /**
     * Same columns and rules as scheme; only the table name differs.
     */
    public static String schemeOld = "CREATE TABLE " + "receiptItem" + " ("
            + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + Columns.fiscal_data_id + " INTEGER NOT NULL,"
            + Columns.desc + " TEXT,"
            + Columns.amount + " REAL NOT NULL,"
            + Columns.count + " INTEGER NOT NULL DEFAULT 1, " 
            + "UNIQUE (" + Columns._ID + ") ON CONFLICT REPLACE" + ");";
    public static String drop = "DROP TABLE IF " + "EXISTS " + table_name + ";";
    private ReceiptItemsTable(){}
    
    public static final Uri getContentUri(Context context) {
            return Uri.parse("content://"+context.getString(R.string.desc_authority)+"/"+table_name);
    }
}
