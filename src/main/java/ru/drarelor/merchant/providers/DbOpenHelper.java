/*
 * Creates and migrates the app's SQLite database; the database file name and schema version come
 * from string and integer resources. On a fresh install, onCreate runs the current table schemes
 * from createDefault, then fills categories and catalog rows from array resources it looks up by
 * name at run time. On an existing install, onUpgrade runs the versioned step methods in ascending
 * order. Each step wraps its statements in a transaction and records its target version with
 * setVersion. The context kept at construction serves both paths: onCreate reads resources from
 * it, and onUpgrade reports failures through it.
 */
package ru.drarelor.merchant.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.drarelor.db.R;
import ru.drarelor.merchant.common.ga.Analytics;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.providers.tables.CatalogTable;
import ru.drarelor.merchant.providers.tables.CategoriesTable;
import ru.drarelor.merchant.providers.tables.CellLocationTable;
import ru.drarelor.merchant.providers.tables.EmergencyPaymentsTable;
import ru.drarelor.merchant.providers.tables.FiscalDataTable;
import ru.drarelor.merchant.providers.tables.LastLocation;
import ru.drarelor.merchant.providers.tables.PaymentsTable;
import ru.drarelor.merchant.providers.tables.ReceiptItemsTable;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Used for resource lookups in onCreate, and for the analytics event and user notification
     * when an upgrade fails.
     */
    protected Context context;

    public DbOpenHelper(Context context){
        // The database file is named by the desc_authority string; raising database_version is
        // what makes SQLiteOpenHelper call onUpgrade instead of onCreate.
        super(context, context.getString(R.string.desc_authority), null, context.getResources().getInteger(R.integer.database_version));
        this.context = context;
    }

    /**
     * Runs the current schemes for all eight tables, and only onCreate calls it, so any schema
     * change here must also be added as an upgrade step for existing databases.
     */
    protected void createDefault(SQLiteDatabase db){
        db.execSQL(CellLocationTable.scheme);
        db.execSQL(LastLocation.scheme);
        db.execSQL(CatalogTable.scheme);
        db.execSQL(CategoriesTable.scheme);
        db.execSQL(EmergencyPaymentsTable.scheme);
        db.execSQL(PaymentsTable.scheme);
        db.execSQL(FiscalDataTable.scheme);
        db.execSQL(ReceiptItemsTable.scheme);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createDefault(db);

        // getIdentifier returns 0 when no "categories" array exists, and then no category rows are
        // inserted. Ids start at 1 so that they line up with the catalog_category_N numbering; for
        // example, {"A","B"} gives rows (1,"A") and (2,"B").
        int id = context.getResources().getIdentifier("categories", "array", context.getPackageName());
        if(id > 0) {
            String[] array = context.getResources().getStringArray(id);
            for (int i = 0; i < array.length; i++) {
                db.execSQL(CategoriesTable.getInsertQuery(i + 1, array[i]));
            }
        }

        // Catalog arrays are numbered from 1 and read until the first missing number. If
        // catalog_category_1 and _2 exist, the loop stops after looking up _3, so any array after
        // a gap is never read.
        int index = 1;

        do {
            id = context.getResources().getIdentifier("catalog_category_" + index, "array", context.getPackageName());
            int idPrice = context.getResources().getIdentifier("price_category_" + index, "array", context.getPackageName());
            if (id > 0) {
                // Prices are optional and are matched to items by position; an item with no price
                // at its position gets 0. For example, three items with prices {100, 250} are
                // stored at 100, 250 and 0.
                int[] prices = null;
                if (idPrice > 0) {
                    prices = context.getResources().getIntArray(idPrice);
                }
                String[] array = context.getResources().getStringArray(id);
                for (int i = 0; i < array.length; i++) {
                    double d = 0;
                    if (prices != null && prices.length > i) d = prices[i];
                    // The loop index becomes each row's category, linking it to the category row
                    // with the same id inserted above.
                    db.execSQL(CatalogTable.getInsertQuery(index, array[i], d));
                }
            }

            index++;

        }while(id > 0);


    }

    /**
     * Called only from under5, where oldVersion is below 5, so the version-6 branch always runs.
     * It drops and recreates the location tables, which discards their stored rows. A failed drop
     * is only logged so that recreation still runs, but a failing CREATE propagates and ends the
     * step.
     */
    protected void updateDefault(SQLiteDatabase db, int oldVersion, int newVersion){
        if(oldVersion  < 6){
            try {
                db.execSQL("DROP TABLE IF EXISTS wifi_location;");
                db.execSQL("DROP TABLE IF EXISTS cell_location;");
            }catch(Exception e){
                Logger.log(e);
            }
            try {
                db.execSQL(LastLocation.drop);
            }catch(Exception e){
                Logger.log("last_location " + e.getMessage());
            }

            db.execSQL(CellLocationTable.scheme);
            db.execSQL(LastLocation.scheme);
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run in ascending order and each one is guarded only by oldVersion, so a database
        // at version 7 runs the steps for 8 through 12. A failed step ends the upgrade, which is
        // then rolled back whole; the exception is reported and shown to the user instead of
        // being rethrown.
        try {

            Logger.log("onUpgrade DB from "+oldVersion+" to "+newVersion);

            if(oldVersion < 5) {
                under5(db, oldVersion, 5);
            }

            // The test is <= rather than < because oldVersion keeps its starting value after
            // under5 raises the database to 5, so a database that started at 4 also gets the
            // version-6 step.
            if (oldVersion <= 5){
                underOrEquals5(db, 6);
            }

            if(oldVersion < 8) {
                under8(db, 8);
            }

            if(oldVersion < 9){
                under9(db, 9);
            }

            if(oldVersion < 10){
                under10(db, 10);
            }

            // Both steps share this test. underOrEquals11 is given newVersion, so it already
            // records the final version before under12 sets it again.
            if(oldVersion < 11){
                under11(db, 11);
                underOrEquals11(db, newVersion);
            }

            if(oldVersion < 12){
                under12(db, newVersion);
            }

        }catch (Exception e){
            // Logger.print output goes out as an analytics error event, and the user sees a notice
            // naming both versions; the exception is not rethrown.
            Analytics.getInstance(context).send("ERROR", "ERROR", Logger.print(e));
            Notify.show(context, "Не удается обновить версию БД с "+oldVersion+" на "+newVersion);
        }
    }

    private void under12(SQLiteDatabase db, int newVersion) {
        // Each step runs in its own transaction, nested in the one the helper opens for onUpgrade.
        // If a statement fails, setTransactionSuccessful is skipped, which rolls back the whole
        // upgrade, so the error is logged and passed on to onUpgrade, which reports it.
        db.beginTransaction();
        try {
            db.execSQL(FiscalDataTable.updateScheme);
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * SELECT * requires receiptItem and receiptItems to have the same column count and order. The
     * old table is dropped only after the copy, inside the same transaction, so a failed copy
     * keeps it.
     */
    private void underOrEquals11(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            db.execSQL(ReceiptItemsTable.scheme);
            db.execSQL("INSERT INTO receiptItems SELECT * FROM receiptItem");
            db.execSQL("DROP TABLE IF EXISTS receiptItem");
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void under11(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            // Adds reason and copies each row's desc into it; desc itself stays in the table.
            db.execSQL("ALTER TABLE emergencyPayments ADD COLUMN reason TEXT");
            db.execSQL("UPDATE emergencyPayments SET reason=desc");
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void under10(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE emergencyPayments ADD COLUMN payment_id INTEGER;");
            // The DEFAULT lets existing rows satisfy NOT NULL with deposit 0, while payment_id
            // stays null for rows written before this step.
            db.execSQL("ALTER TABLE emergencyPayments ADD COLUMN deposit REAL NOT NULL DEFAULT 0");
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void under9(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            // Creates the older forms of both tables; underOrEquals11 and under12 later convert
            // them, and those conversions assume these schemes.
            db.execSQL(FiscalDataTable.schemeOld);
            db.execSQL(ReceiptItemsTable.schemeOld);
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void under8(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            db.execSQL(PaymentsTable.scheme);
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    private void underOrEquals5(SQLiteDatabase db, int newVersion) {
        db.beginTransaction();
        try {
            // Creates emergencyPayments in its older form; under10 and under11 then add
            // payment_id, deposit and reason to it.
            db.execSQL(EmergencyPaymentsTable.oldScheme);
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Passes oldVersion through so updateDefault can choose its own branches; the catalog updates
     * and the categories table follow inside the same transaction.
     */
    private void under5(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            updateDefault(db, oldVersion, newVersion);
            db.execSQL(CatalogTable.schemeUpdate);
            db.execSQL(CatalogTable.schemeUpdate2);
            db.execSQL(CategoriesTable.scheme);
            db.setVersion(newVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.log("Error update db: " + e.getMessage());
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}
