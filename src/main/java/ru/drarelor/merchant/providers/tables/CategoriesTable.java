/*
 * Holds the create and drop SQL, sort order, content URI, column names and an INSERT builder for
 * the categories table, whose rows pair a category_id with a name.
 */
package ru.drarelor.merchant.providers.tables;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ru.drarelor.db.R;

public class CategoriesTable {
    public static final String table_name = "categories";

    /**
     * Sorts by the integer _ID. A collation only changes how text compares, so the order stays
     * numeric.
     */
    public static final String default_sort_order = Columns._ID + " collate localized asc";

    /**
     * The unique key is the pair (name, category_id), so one name may sit under several
     * category_id values. Inserting an identical pair replaces the old row with a new one that has
     * a new _ID.
     */
    public static String scheme = "CREATE TABLE " + table_name + " (" +
            Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            Columns.category_id + " INTEGER NOT NULL," +
            Columns.name + " TEXT NOT NULL," +
            " UNIQUE (" + Columns.name + "," + Columns.category_id+ ") ON CONFLICT REPLACE" +
            ");";

    public static String drop = "DROP TABLE IF EXISTS " + table_name + ";";




    public static final Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getString(R.string.desc_authority) + "/" + table_name);
    }

    private CategoriesTable() {
    }

    public class Columns implements BaseColumns {
        public final static String name = "name";
        public final static String category_id = "category_id";

        private Columns() {
        }
    }

    /**
     * Builds a literal INSERT statement. Because of the table's REPLACE rule, running it twice for
     * the same pair leaves one row.
     */
    public static String getInsertQuery(int category_id, String name) {
        // quotes inside the name are doubled to keep the SQL literal intact
        String escapedName = String.valueOf(name).replace("'", "''");
        return "INSERT INTO " + table_name + " ("+Columns.category_id+","+Columns.name+") VALUES("+category_id+",'"+escapedName+"');";
    }
}
