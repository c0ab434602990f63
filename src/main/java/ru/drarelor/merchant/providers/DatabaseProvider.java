/*
 * Serves eight SQLite tables through the ContentProvider interface, each reachable by a collection
 * URI and a numeric single-row URI under one authority read from resources. onCreate builds the
 * database helper and registers the URIs. Query, delete and update then match the URI to a code
 * and resolve the table, projection map and content URI through parallel switches, while insert
 * uses the table name alone. Each switch falls back to a protected Default hook for unmatched
 * URIs, which a subclass can override to serve extra URIs registered on the shared uriMatcher. The
 * base hooks for query, getType, delete and update throw IllegalArgumentException, and the other
 * hooks return null.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Map;

import ru.drarelor.db.R;
import ru.drarelor.merchant.providers.tables.CatalogTable;
import ru.drarelor.merchant.providers.tables.CategoriesTable;
import ru.drarelor.merchant.providers.tables.CellLocationTable;
import ru.drarelor.merchant.providers.tables.EmergencyPaymentsTable;
import ru.drarelor.merchant.providers.tables.FiscalDataTable;
import ru.drarelor.merchant.providers.tables.LastLocation;
import ru.drarelor.merchant.providers.tables.PaymentsTable;
import ru.drarelor.merchant.providers.tables.ReceiptItemsTable;

public class DatabaseProvider extends ContentProvider {

    /**
     * Each map is static, built once at class load from the fields declared by a table's Columns
     * class plus _id, and is given to SQLiteQueryBuilder to govern which column names a query on
     * that table may request.
     */
    private static final ProjectionMap catalogProjMap = ProjectionMap.builder().addAll(CatalogTable.Columns.class.getDeclaredFields()).add("_id").build();

    private static final ProjectionMap lastLocationProjMap = ProjectionMap.builder().addAll(LastLocation.Columns.class.getDeclaredFields()).add("_id").build();

    private static final ProjectionMap cellLocationProjMap = ProjectionMap.builder().addAll(CellLocationTable.Columns.class.getDeclaredFields()).add("_id").build();

    private static final ProjectionMap categoriesProjMap = ProjectionMap.builder().addAll(CategoriesTable.Columns.class.getDeclaredFields()).add("_id").build();

    private static final ProjectionMap emergencyPaymentsProjMap = ProjectionMap.builder().addAll(EmergencyPaymentsTable.Columns.class.getDeclaredFields()).add("_id").build();

    private static final ProjectionMap paymentsProjMap = ProjectionMap.builder().addAll(PaymentsTable.Columns.class.getDeclaredFields()).add("_id").build();

    private static final ProjectionMap fiscalDataProjMap = ProjectionMap.builder().addAll(FiscalDataTable.Columns.class.getDeclaredFields()).add("_id").build();

    private static final ProjectionMap receiptItemProjMap = ProjectionMap.builder().addAll(ReceiptItemsTable.Columns.class.getDeclaredFields()).add("_id").build();

    /**
     * Created in onCreate; each call opens a database from it, readable for query and writable for
     * changes.
     */
    private SQLiteOpenHelper openHelper;

    /**
     * Shared with subclasses, which register their own URIs on it; anything unregistered matches
     * NO_MATCH and is routed to the Default hooks.
     */
    protected final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes: the hundreds digit picks the table, and the last digit is 1 for the whole table
     * and 2 for one row by id. Each switch lists the codes by hand, so a new table needs its pair
     * in every switch, and subclass codes must not reuse these values.
     */
    private static final int catalog = 101;
    private static final int catalog_id = 102;

    private static final int last_location = 201;
    private static final int last_location_id = 202;

    private static final int cell_location = 301;
    private static final int cell_location_id = 302;

    private static final int categories = 401;
    private static final int categories_id = 402;

    private static final int emergencyPayments = 501;
    private static final int emergencyPayments_id = 502;

    private static final int payments = 601;
    private static final int payments_id = 602;

    private static final int fiscalData = 701;
    private static final int fiscalData_id = 702;

    private static final int receiptItem = 801;
    private static final int receiptItem_id = 802;

    /**
     * Overridable factory; onCreate calls it before createDefault.
     */
    protected SQLiteOpenHelper createDbHelper() {
        return new DbOpenHelper(getContext());
    }

    /**
     * The "#" pattern matches only a numeric last segment, so "catalog/12" gives catalog_id while
     * "catalog/abc" matches nothing and reaches the hooks. An override that does not call this
     * loses every built-in route.
     */
    protected void createDefault() {
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "catalog", catalog);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "catalog/#", catalog_id);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "last_location", last_location);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "last_location/#", last_location_id);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "cell_location", cell_location);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "cell_location/#", cell_location_id);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "categories", categories);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "categories/#", categories_id);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "emergencyPayments", emergencyPayments);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "emergencyPayments/#", emergencyPayments_id);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "payments", payments);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "payments/#", payments_id);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "fiscalData", fiscalData);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "fiscalData/#", fiscalData_id);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "receiptItems", receiptItem);
        uriMatcher.addURI(getContext().getString(R.string.desc_authority), "receiptItems/#", receiptItem_id);
    }

    @Override
    public boolean onCreate() {
        // The helper is only created here; SQLiteOpenHelper opens or creates the database file on
        // the first getReadableDatabase or getWritableDatabase call.
        openHelper = createDbHelper();
        createDefault();
        return true;
    }

    /**
     * The base behaviour rejects unknown URIs. An override must set the builder's tables itself,
     * and reassigning selectionArgs inside it does not reach query, which keeps its own reference.
     */
    protected void queryDefault(SQLiteQueryBuilder qb, String[] selectionArgs, Uri uri) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    };

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case catalog:
            case last_location:
            case cell_location:
            case categories:
            case emergencyPayments:
            case payments:
            case fiscalData:
            case receiptItem:
                // Collection URIs pass the caller's selection and arguments through unchanged.
                qb.setTables(getTableName(uri));
                qb.setProjectionMap(getProjection(uri));
                break;
            case catalog_id:
            case last_location_id:
            case cell_location_id:
            case categories_id:
            case emergencyPayments_id:
            case payments_id:
            case fiscalData_id:
            case receiptItem_id:
                qb.setTables(getTableName(uri));
                qb.setProjectionMap(getProjection(uri));
                // The row id is bound as the first argument, before the caller's own arguments,
                // matching the order the where parts are combined (the id's part comes first).
                qb.appendWhere("_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
                break;
            default:
                queryDefault(qb, selectionArgs, uri);
        }

        SQLiteDatabase db = openHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Registers the cursor for change notifications on the request URI, which insert, delete
        // and update notify after they write.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Base fallback returning null for URIs the projection switch does not match.
     */
    protected Map<String, String> getProjectionDefault(Uri uri) {
        return null;
    }
    /**
     * Both codes of a table share one map. Unmatched URIs get getProjectionDefault, which is null
     * in the base and leaves SQLiteQueryBuilder with no mapping, so requested columns pass through
     * as named.
     */
    protected Map<String, String> getProjection(Uri uri) {
        Map<String, String> map = null;
        switch (uriMatcher.match(uri)) {
            case catalog:
            case catalog_id:
                map = catalogProjMap;
                break;
            case last_location:
            case last_location_id:
                map = lastLocationProjMap;
                break;
            case cell_location:
            case cell_location_id:
                map = cellLocationProjMap;
                break;
            case categories:
            case categories_id:
                map = categoriesProjMap;
                break;
            case emergencyPayments:
            case emergencyPayments_id:
                map = emergencyPaymentsProjMap;
                break;
            case payments:
            case payments_id:
                map = paymentsProjMap;
                break;
            case fiscalData:
            case fiscalData_id:
                map = fiscalDataProjMap;
                break;
            case receiptItem:
            case receiptItem_id:
                map = receiptItemProjMap;
                break;
            default:
                map = getProjectionDefault(uri);
                break;
        }
        return map;
    }

    /**
     * Base fallback returning null for URIs the table-name switch does not match.
     */
    protected String getTableNameDefault(Uri uri) {
        return null;
    }
    /**
     * Returns the SQL table name for both codes of a table; insert, query, delete and update all
     * rely on it.
     */
    protected String getTableName(Uri uri) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case catalog:
            case catalog_id:
                tableName = "catalog";
                break;
            case last_location:
            case last_location_id:
                tableName = "last_location";
                break;
            case cell_location:
            case cell_location_id:
                tableName = "cell_location";
                break;
            case categories:
            case categories_id:
                tableName = "categories";
                break;
            case emergencyPayments:
            case emergencyPayments_id:
                tableName = "emergencyPayments";
                break;
            case payments:
            case payments_id:
                tableName = "payments";
                break;
            case fiscalData:
            case fiscalData_id:
                tableName = "fiscalData";
                break;
            case receiptItem:
            case receiptItem_id:
                tableName = "receiptItems";
                break;
            default:
                tableName = getTableNameDefault(uri);
                break;
        }
        return tableName;
    }

    protected String getTypeDefault(Uri uri) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    };

    /**
     * For unmatched URIs the fallback is getTypeDefault, which a subclass overrides for its own
     * URIs.
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case catalog:
            case last_location:
            case cell_location:
            case categories:
            case emergencyPayments:
            case payments:
            case fiscalData:
            case receiptItem:
                // Collection URIs share one MIME type string from resources, and row URIs share
                // another.
                type = getContext().getString(R.string.desc_content_type);
                break;
            case catalog_id:
            case last_location_id:
            case cell_location_id:
            case categories_id:
            case emergencyPayments_id:
            case payments_id:
            case fiscalData_id:
            case receiptItem_id:
                type = getContext().getString(R.string.desc_content_item_type);
                break;
            default:
                type = getTypeDefault(uri);
                break;
        };
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // A copy is written, so the caller's object is left as passed; null input becomes an empty
        // set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();

        // No nullColumnHack is given, and SQLiteDatabase.insert reports a failure by returning -1
        // rather than throwing.
        long rowId = db.insert(getTableName(uri), null, values);

        // Any rowId not above zero becomes an SQLException. On success the id is appended to the
        // table's content URI, not to the request URI: inserting through ".../catalog/5" with new
        // row 42 gives the catalog content URI plus "/42", and observers are notified on that row
        // URI.
        if (rowId > 0) {
            Uri insertedUri = ContentUris.withAppendedId(getContentUri(uri), rowId);
            getContext().getContentResolver().notifyChange(insertedUri, null);
            return insertedUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Base fallback returning null for URIs the content-URI switch does not match.
     */
    protected Uri getContentUriDefault(Uri uri) {
        return null;
    }
    /**
     * Maps a matched URI to its table's content URI from the table classes; only insert uses it,
     * to build the returned row URI.
     */
    private Uri getContentUri(Uri uri) {
        Uri resultUri = null;
        switch (uriMatcher.match(uri)) {
            case catalog:
            case catalog_id:
                resultUri = CatalogTable.getContentUri(getContext());
                break;
            case last_location:
            case last_location_id:
                resultUri = LastLocation.getContentUri(getContext());
                break;
            case cell_location:
            case cell_location_id:
                resultUri = CellLocationTable.getContentUri(getContext());
                break;
            case categories:
            case categories_id:
                resultUri = CategoriesTable.getContentUri(getContext());
                break;
            case emergencyPayments:
            case emergencyPayments_id:
                resultUri = EmergencyPaymentsTable.getContentUri(getContext());
                break;
            case payments:
            case payments_id:
                resultUri = PaymentsTable.getContentUri(getContext());
                break;
            case fiscalData:
            case fiscalData_id:
                resultUri = FiscalDataTable.getContentUri(getContext());
                break;
            case receiptItem_id:
            case receiptItem:
                resultUri = ReceiptItemsTable.getContentUri(getContext());
                break;
            default:
                resultUri = getContentUriDefault(uri);
                break;
        }
        return resultUri;
    }

    /**
     * The base behaviour rejects unknown URIs. delete passes count as 0 and finalWhere as null,
     * and an override returns the number of rows it deleted.
     */
    protected int deleteDefault(Uri uri, SQLiteDatabase db, String where, String[] whereArgs, int count, String finalWhere) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = 0;
        String finalWhere = null;
        switch (uriMatcher.match(uri)) {
            case catalog:
            case last_location:
            case cell_location:
            case categories:
            case emergencyPayments:
            case payments:
            case fiscalData:
            case receiptItem:
                // On a collection URI the caller's where and whereArgs go straight to SQLite, and
                // a null where deletes every row of the table.
                count = db.delete(getTableName(uri), where, whereArgs);
                break;
            case catalog_id:
            case last_location_id:
            case cell_location_id:
            case categories_id:
            case emergencyPayments_id:
            case payments_id:
            case fiscalData_id:
            case receiptItem_id:
                // The id is inlined as a number rather than bound, so whereArgs stay aligned with
                // the caller's where. concatenateWhere wraps both parts in parentheses joined by
                // AND: "catalog/7" with "price > ?" gives "(_id = 7) AND (price > ?)", and an
                // empty where leaves only the id clause.
                finalWhere = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), where);
                count = db.delete(getTableName(uri), finalWhere, whereArgs);
                break;
            default:
                count = deleteDefault(uri, db, where, whereArgs, count, finalWhere);
        }

        // Observers of the request URI are notified after each delete that reaches this line, even
        // one that removed no rows; the base hook throws before getting here.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Same contract as deleteDefault, with the values to write added.
     */
    protected int updateDefault(Uri uri, SQLiteDatabase db, ContentValues values, String where, String[] whereArgs, int count, String finalWhere) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    };

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = 0;
        String finalWhere = null;
        switch (uriMatcher.match(uri)) {
            case catalog:
            case last_location:
            case cell_location:
            case categories:
            case emergencyPayments:
            case payments:
            case fiscalData:
            case receiptItem:
                // As in delete, a null where applies the values to every row of the table.
                count = db.update(getTableName(uri), values, where, whereArgs);
                break;
            case catalog_id:
            case last_location_id:
            case cell_location_id:
            case categories_id:
            case emergencyPayments_id:
            case payments_id:
            case fiscalData_id:
            case receiptItem_id:
                // Same id handling as delete; when no row has that id the count is 0.
                finalWhere = DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), where);
                count = db.update(getTableName(uri), values, finalWhere, whereArgs);
                break;
            default:
                count = updateDefault(uri, db, values, where, whereArgs, count, finalWhere);
        }
        // Notifies observers of the request URI even when no row changed; the base hook throws
        // before this line.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
