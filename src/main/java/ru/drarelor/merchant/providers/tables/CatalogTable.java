/*
 * Holds the SQL and content URI for the catalog table: create and drop statements, two ALTER
 * statements that add category_id and cost to a table lacking them, a sort order, the column
 * names, and a builder for a literal INSERT statement.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.db.R;

public class CatalogTable {
    public final static String table_name = "catalog";
 
    /**
     * UNIQUE on desc with ON CONFLICT REPLACE means a second row with an existing description
     * deletes the old one and adds a new row with a fresh _ID, so the last category_id and cost
     * win.
     */
    public static String scheme="CREATE TABLE "+table_name+" ("+
        Columns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"+
            Columns.category_id+" INTEGER NOT NULL DEFAULT 0,"+
            Columns.desc+" TEXT NOT NULL,"+
            Columns.cost+" REAL NOT NULL DEFAULT 0,"+
        " UNIQUE ("+Columns.desc+") ON CONFLICT REPLACE);";
 
    public static String drop="DROP TABLE IF EXISTS "+table_name+";";

    /**
     * Each ALTER gives its NOT NULL column DEFAULT 0, which SQLite requires when adding a NOT NULL
     * column to a table that may already hold rows.
     */
    public static String schemeUpdate = "alter table "+table_name+" add column "+Columns.category_id+" INTEGER NOT NULL DEFAULT 0;";
    public static String schemeUpdate2 = "alter table "+table_name+" add column "+Columns.cost+" REAL NOT NULL DEFAULT 0;";

    /**
     * Android's localized collation orders the text by the device locale.
     */
    public final static String default_sort_order = Columns.desc + " collate localized asc";
 
    public static final Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getString(R.string.desc_authority) + "/" + table_name);
    }

    private CatalogTable(){}
 
    public class Columns implements BaseColumns {
        public final static String desc = "desc";
        public final static String category_id = "category_id";
        public final static String cost = "cost";
 
        private Columns(){}
    }

    /**
     * cost is appended as Java double text, for example 10.0 or 1.0E7, and SQLite reads both as
     * numbers. The table's REPLACE rule applies to this statement as well.
     */
    public static String getInsertQuery(int category_id, String desc, double cost) {
        // quotes inside the description are doubled to keep the SQL literal intact
        String escapedDesc = String.valueOf(desc).replace("'", "''");
        return "INSERT INTO "+table_name+" ("+ Columns.category_id+","+ Columns.desc+","+ Columns.cost+") VALUES("+category_id+",'"+escapedDesc+"',"+cost+");";
    }
}
