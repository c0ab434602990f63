/*
 * Stores and reads fiscal receipt records through the app's ContentResolver at the URI given by
 * FiscalDataTable, each record keyed by either an integer payment_id or a long
 * emergency_payment_id together with a receipt_type. Writes save the record row first and then
 * pass its _id to ReceiptItemProvider for the receipt items; deletes and full loads reach the
 * items the same way by that _id. Methods taking the key as Object pick the column by type: a
 * String means payment_id, anything else means emergency_payment_id. The emergency key is compared
 * with Date.getTime(), so it holds a millisecond time value. A row counts as complete once
 * receipt_num is set, and load and isExists filter on that.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.api.ReceiptTypeConverter;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.FiscalDataTable;

public class FiscalDataProvider {
    /**
     * Lazily creates one shared instance with double-checked locking; the Context from the first
     * call is kept, and Contexts passed on later calls are ignored.
     */
    public static FiscalDataProvider getInstance(Context context) {
        if (_instance == null) {
            synchronized (FiscalDataProvider.class) {
                if (_instance == null) {
                    _instance = new FiscalDataProvider(context);
                }
            }
        }
        return _instance;
    }

    /**
     * Used for every resolver call and passed on to ReceiptItemProvider.getInstance, so both
     * providers work against the same Context.
     */
    private Context context;
    /**
     * Volatile so the unlocked read in getInstance sees a fully constructed object published by
     * another thread.
     */
    private static volatile FiscalDataProvider _instance;

    /**
     * Public, so direct construction yields a separate object that does not share the getInstance
     * instance.
     */
    public FiscalDataProvider(Context context) {
        this.context = context;
    }

    /**
     * Counts every row, complete or not, by fetching only _id; a null cursor gives 0.
     */
    public int count() {
        int result = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context), new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * Writes one complete record with all its columns and then its items. The duplicate check
     * looks only at the key column and ignores receipt_type, so an existing row of another receipt
     * type under the same key also stops the insert.
     */
    public void insert(final Long emergency_payment_id,
                       final Integer payment_id,
                       final String ptk,
                       FiscalizationType type,
                       final ReceiptType receiptType,
                       final String num,
                       final String docNum,
                       final ArrayList<ReceiptItem> items,
                       final Double deposit,
                       final String printText) {

        // The emergency id takes precedence: when both ids are given, only emergency_payment_id is
        // checked. When both are null, no duplicate check runs and a row is always attempted.
        if (emergency_payment_id != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                    new String[]{"_id", "emergency_payment_id"}, "emergency_payment_id=? ", new String[]{String.valueOf(emergency_payment_id)}, null);
            // A null cursor is treated like "no match", so the insert goes ahead.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Logger.log("FiscalData already exist");
                    cursor.close();
                    return;
                }
                cursor.close();
            }
        } else if (payment_id != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                    new String[]{"_id", "payment_id"},
                    "payment_id=? ",
                    new String[]{String.valueOf(payment_id)}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Logger.log("FiscalData already exist");
                    cursor.close();
                    return;
                }
                cursor.close();
            }
        }
        Logger.log("FiscalDataProvider.insert" +
                "\n emergency_payment_id " + emergency_payment_id +
                "\n payment_id " + payment_id +
                "\n ptk " + ptk +
                "\n FiscalizationType " + type +
                "\n ReceiptType " + receiptType +
                "\n num " + num +
                "\n docNumber " + docNum +
                "\n items " + items +
                "\n deposit " + deposit +
                "\n printText " + printText);
        try {
            // Both id columns are written as given, so one of them is normally null; the items
            // travel separately below.
            Uri uri = context.getContentResolver().insert(FiscalDataTable.getContentUri(context), getContentValues(emergency_payment_id, payment_id, ptk, type, receiptType, num, docNum, deposit, printText));
            Logger.log("uri " + uri);

            // The new row's _id is taken from the last path segment of the returned URI; a URI
            // ending in 42 gives id 42.
            int id = -1;
            if(uri != null) {
                 id = Integer.valueOf(uri.getLastPathSegment());
            }
            Logger.log("after insert:fiscalDataId " + id);
            // Items are keyed by the new row id, so none are stored when no row was made. Any
            // failure here, or a non-numeric path segment, is only logged, so the caller cannot
            // tell a partial write from a full one.
            if (uri != null) {
                for (ReceiptItem item : items) {
                    ReceiptItemProvider.getInstance(context).insert(id, item);
                }
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Fills in receipt_num, receipt_doc_num, deposit, print_text and ptk on existing rows matched
     * by key and receipt type, then attaches items to the row found by getId. Returns false when
     * no row matched or the id lookup fails, otherwise true, even for an empty item list.
     * receiptType must be non-null because its name() forms the selection.
     */
    public boolean update(final Object tId,
                          final String ptk,
                          final ReceiptType receiptType,
                          final String num,
                          final String docNum,
                          final ArrayList<ReceiptItem> items,
                          final Double deposit,
                          final String printText) {

        if (tId instanceof String) {
            Logger.log("FiscalDataProvider.update" +
                    "\n payment_id " + tId +
                    "\n ptk " + ptk +
                    "\n ReceiptType " + receiptType +
                    "\n num " + num +
                    "\n docNumber " + docNum +
                    "\n items " + items +
                    "\n deposit " + deposit +
                    "\n printText " + printText);

            ContentValues cv = new ContentValues();
            cv.put("ptk", ptk);
            cv.put("receipt_num", num);
            cv.put("receipt_doc_num", docNum);
            cv.put("deposit", deposit);
            cv.put("print_text", printText);
            // If several rows match, all are updated, but getId below returns only the first one's
            // _id, so the items go to that single row.
            int count = context.getContentResolver().update(FiscalDataTable.getContentUri(context),
                    cv,
                    "payment_id=? and receipt_type=?",
                    new String[]{String.valueOf(tId), receiptType.name()});
            Logger.log("FiscalDataProvider.update " + count + " element(s)");

            if (count == 0) {
                Logger.log("FiscalData not updated for paymentId " + tId);
                return false;
            }
            // getId ignores receipt_num, so it finds the row just updated even when num was null.
            int id = getId(String.valueOf(tId), receiptType);
            if (id <= 0) {
                Logger.log("FiscalData not updated for paymentId " + tId);
                return false;
            }
            // A null items list throws here; there is no try in this method, so the exception
            // reaches the caller after the row update has been made.
            for (ReceiptItem item : items) {
                ReceiptItemProvider.getInstance(context).insert(id, item);
            }
        } else {
            Logger.log("FiscalDataProvider.update" +
                    "\n emergency_payment_id " + tId +
                    "\n ptk " + ptk +
                    "\n ReceiptType " + receiptType +
                    "\n num " + num +
                    "\n docNumber " + docNum +
                    "\n items " + items +
                    "\n deposit " + deposit +
                    "\n printText " + printText);

            ContentValues cv = new ContentValues();
            cv.put("ptk", ptk);
            cv.put("receipt_num", num);
            cv.put("receipt_doc_num", docNum);
            cv.put("deposit", deposit);
            cv.put("print_text", printText);
            // Both branches put the same five columns and differ only in the key column of the
            // selection.
            int count = context.getContentResolver().update(FiscalDataTable.getContentUri(context),
                    cv,
                    "emergency_payment_id=? and receipt_type=?",
                    new String[]{String.valueOf(tId), receiptType.name()});
            Logger.log("FiscalDataProvider.update " + count + " element(s)");

            if (count == 0) {
                Logger.log("FiscalData not updated for emergencyPaymentId " + tId);
                return false;
            }
            // The key goes through its string form to a Long so the Long overload of getId is
            // chosen; a non-numeric key throws NumberFormatException here, uncaught.
            int id = getId(Long.valueOf(String.valueOf(tId)), receiptType);
            if (id <= 0) {
                Logger.log("FiscalData not updated for emergencyPaymentId " + tId);
                return false;
            }
            for (ReceiptItem item : items) {
                ReceiptItemProvider.getInstance(context).insert(id, item);
            }
        }

        return true;
    }

    /**
     * Creates a bare record holding only the key, fiscalization type, ptk and receipt type; the
     * receipt numbers and text are filled in later by update. Returns false only for a detected
     * duplicate or when the insert throws; otherwise true, even if the resolver returned a null
     * URI.
     */
    public boolean insert(final Object tId,
                          FiscalizationType type,
                          final String ptk,
                          final ReceiptType receiptType) {

        if (tId instanceof String) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                    new String[]{"_id", "payment_id"}, "payment_id=? ", new String[]{String.valueOf(tId)}, null);
            // The first query finds any row for the key. isExists then narrows it to the same
            // receipt type with receipt_num set, so an incomplete row or a row of another type
            // does not block, and a second bare row can be added.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Logger.log("FiscalData already exist");
                    if (isExists(String.valueOf(tId), receiptType)) {
                        Logger.log("Duplicate fiscalization for " + tId);
                        cursor.close();
                        return false;
                    }
                }
                cursor.close();
            }
        } else {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                    new String[]{"_id", "emergency_payment_id"}, "emergency_payment_id=? ", new String[]{String.valueOf(tId)}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Logger.log("FiscalData already exist");
                    // The key is turned into a Date so that isExists(Date) can compare its
                    // getTime() with the stored number; for a Long key of 1000, new
                    // Date(1000).getTime() gives 1000 again. If conversion fails, the exception is
                    // only logged and the insert continues without the duplicate check.
                    try {
                        Long date = Long.valueOf(String.valueOf(tId));
                        if (isExists(new Date(date), receiptType)) {
                            Logger.log("Duplicate fiscalization for " + tId);
                            cursor.close();
                            return false;
                        }
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }
                cursor.close();
            }
        }

        // type.name() runs outside the try, so a null type throws to the caller.
        Logger.log("FiscalDataProvider.insert" +
                "\n transactionId " + tId +
                "\n receiptType " + receiptType +
                "\n type " + type.name());
        try {
            Uri uri = context.getContentResolver().insert(
                    FiscalDataTable.getContentUri(context),
                    getContentValues(tId, type, ptk, receiptType));

            Logger.log("uri " + uri);

            // The id is parsed only for the log line; a non-numeric path segment throws after the
            // row is written, and the method then returns false.
            int id = -1;
            if(uri != null) {
                id = Integer.valueOf(uri.getLastPathSegment());
            }
            Logger.log("after insert:fiscalDataId " + id);
            return true;
        } catch (Exception e) {
            Logger.log(e);
        }
        return false;
    }

    /**
     * Sets exactly one key column: a String key is parsed as Integer into payment_id ("17" becomes
     * 17), any other object goes through its string form into a Long for emergency_payment_id. A
     * non-numeric key throws NumberFormatException, which the try in the calling insert catches,
     * so it returns false.
     */
    private ContentValues getContentValues(Object tId,
                                           FiscalizationType type,
                                           final String ptk,
                                           final ReceiptType receiptType) {
        ContentValues cv = new ContentValues();
        if (tId instanceof String) {
            cv.put("payment_id", Integer.valueOf(String.valueOf(tId)));
            Logger.log("getContentValues paymentId");
        } else {
            cv.put("emergency_payment_id", Long.valueOf(String.valueOf(tId)));
            Logger.log("getContentValues emergencyPaymentId");
        }
        cv.put("type", type.name());
        cv.put("ptk", ptk);
        cv.put("receipt_type", receiptType.name());
        return cv;
    }

    /**
     * Puts every column, including null arguments, so absent values are written as null rather
     * than left out; type and receiptType must be non-null because their names are stored.
     */
    private ContentValues getContentValues(final Long emergency_payment_id,
                                           final Integer payment_id,
                                           final String ptk,
                                           FiscalizationType type,
                                           final ReceiptType receiptType,
                                           final String num,
                                           final String docNum,
                                           final Double deposit,
                                           final String printText) {
        ContentValues cv = new ContentValues();
        cv.put("emergency_payment_id", emergency_payment_id);
        cv.put("payment_id", payment_id);
        cv.put("ptk", ptk);
        cv.put("receipt_num", num);
        cv.put("receipt_doc_num", docNum);
        cv.put("deposit", deposit);
        cv.put("type", type.name());
        cv.put("receipt_type", receiptType.name());
        cv.put("print_text", printText);
        return cv;
    }

    /**
     * Deletes the record row by _id and then its items through ReceiptItemProvider. The item
     * delete runs even when no record row matched, and the returned count covers record rows only.
     */
    public int delete(int fiscalDataId) {
        ContentResolver contentResolver = context.getContentResolver();
        int count = contentResolver.delete(FiscalDataTable.getContentUri(context), "_id=" + fiscalDataId, null);
        Logger.log("FiscalDataProvider.delete " + count + " element(s) with fiscalDataId=" + fiscalDataId);
        ReceiptItemProvider.getInstance(context).delete(fiscalDataId);
        return count;
    }

    /**
     * Repeats "find first matching _id, delete it" until getId returns -1, so every row for this
     * payment id and receipt type is removed, complete or not. Two matching rows give two passes
     * and a return of 2.
     */
    public int delete(String paymentId, ReceiptType receiptType) {
        int id = getId(paymentId, receiptType);
        int counter = 0;
        while (id > 0) {
            delete(id);
            id = getId(paymentId, receiptType);
            counter++;
        }
        return counter;
    }

    /**
     * Same loop as the String overload, matching on emergency_payment_id instead of payment_id.
     */
    public int delete(Long paymentId, ReceiptType receiptType) {
        int id = getId(paymentId, receiptType);
        int counter = 0;
        while (id > 0) {
            delete(id);
            id = getId(paymentId, receiptType);
            counter++;
        }
        return counter;
    }

    /**
     * Returns only rows that have payment_id, type and receipt_num set, so rows keyed by emergency
     * id alone are left out until update(Date, String, ReceiptType) gives them a payment_id. Each
     * returned record also triggers one item query by its _id.
     */
    public ArrayList<FiscalData> load() {
        ArrayList<FiscalData> result = new ArrayList<>();
        FiscalData item;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                new String[]{
                        "_id",
                        "payment_id",
                        "emergency_payment_id",
                        "ptk",
                        "type",
                        "receipt_num",
                        "receipt_doc_num",
                        "receipt_type",
                        "deposit",
                        "print_text"},
                "payment_id IS NOT NULL and " +
                "type is not null and " +
                "receipt_num is not null"
                , null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                item = new FiscalData();
                // Each column is looked up by name, so the column order in the projection does not
                // matter.
                item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                item.paymentId = cursor.getInt(cursor.getColumnIndex("payment_id"));
                item.emergencyPaymentId = cursor.getLong(cursor.getColumnIndex("emergency_payment_id"));
                item.ptk = cursor.getString(cursor.getColumnIndex("ptk"));
                item.type = FiscalizationType.fromString(cursor.getString(cursor.getColumnIndex("type")));
                item.receiptNum = cursor.getInt(cursor.getColumnIndex("receipt_num"));
                item.receiptDocNum = cursor.getInt(cursor.getColumnIndex("receipt_doc_num"));
                item.deposit = cursor.getDouble(cursor.getColumnIndex("deposit"));
                item.receiptType = ReceiptTypeConverter.fromString(cursor.getString(cursor.getColumnIndex("receipt_type")));
                item.printText = cursor.getString(cursor.getColumnIndex("print_text"));
                item.items = ReceiptItemProvider.getInstance(context).load(item.id);
                result.add(item);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the first complete row for this emergency time and receipt type, or null when there
     * is none. Unlike load(int, ReceiptType), it does not load items, so items keeps whatever
     * FiscalData sets by default. dateTime must be non-null since it is logged first.
     */
    public FiscalData load(Date dateTime, ReceiptType receiptType) {
        Logger.log("FiscalDataProvider.load " + dateTime.getTime() + ":" + receiptType);
        FiscalData fiscalData = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                new String[]{
                        "_id",
                        "payment_id",
                        "emergency_payment_id",
                        "ptk",
                        "type",
                        "receipt_num",
                        "receipt_doc_num",
                        "deposit",
                        "receipt_type",
                        "print_text"},
                "emergency_payment_id=? and " +
                        "receipt_type=" + "'" + receiptType.name() + "'" + " and " +
                        "receipt_num is not null", new String[]{String.valueOf(dateTime.getTime())}, null);
        if (cursor != null) {
            // Reads only the first match; no sort order is given, so which row comes first among
            // several is up to the provider.
            if (cursor.moveToNext()) {

                fiscalData = new FiscalData();
                fiscalData.id = cursor.getInt(cursor.getColumnIndex("_id"));
                fiscalData.paymentId = cursor.getInt(cursor.getColumnIndex("payment_id"));
                fiscalData.emergencyPaymentId = cursor.getLong(cursor.getColumnIndex("emergency_payment_id"));
                fiscalData.ptk = cursor.getString(cursor.getColumnIndex("ptk"));
                fiscalData.type = FiscalizationType.fromString(cursor.getString(cursor.getColumnIndex("type")));
                fiscalData.receiptNum = cursor.getInt(cursor.getColumnIndex("receipt_num"));
                fiscalData.receiptDocNum = cursor.getInt(cursor.getColumnIndex("receipt_doc_num"));
                fiscalData.deposit = cursor.getDouble(cursor.getColumnIndex("deposit"));
                fiscalData.printText = cursor.getString(cursor.getColumnIndex("print_text"));
                fiscalData.receiptType = ReceiptTypeConverter.fromString(cursor.getString(cursor.getColumnIndex("receipt_type")));
            }
            cursor.close();
        }
        return fiscalData;
    }

    /**
     * Same lookup as load(Date, ReceiptType) but keyed by payment_id, and the record's items are
     * loaded by its _id.
     */
    public FiscalData load(final int paymentId, final ReceiptType receiptType) {
        Logger.log("FiscalDataProvider.load " + paymentId + ":" + receiptType);
        FiscalData fiscalData = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                new String[]{
                        "_id",
                        "payment_id",
                        "emergency_payment_id",
                        "ptk",
                        "type",
                        "receipt_num",
                        "receipt_doc_num",
                        "deposit",
                        "receipt_type",
                        "print_text"},
                "payment_id=? and " +
                        "receipt_type=" + "'" + receiptType.name() + "'" + " and " +
                        "receipt_num is not null", new String[]{String.valueOf(paymentId)}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {

                fiscalData = new FiscalData();
                fiscalData.id = cursor.getInt(cursor.getColumnIndex("_id"));
                fiscalData.paymentId = cursor.getInt(cursor.getColumnIndex("payment_id"));
                fiscalData.emergencyPaymentId = cursor.getLong(cursor.getColumnIndex("emergency_payment_id"));
                fiscalData.ptk = cursor.getString(cursor.getColumnIndex("ptk"));
                fiscalData.type = FiscalizationType.fromString(cursor.getString(cursor.getColumnIndex("type")));
                fiscalData.receiptNum = cursor.getInt(cursor.getColumnIndex("receipt_num"));
                fiscalData.receiptDocNum = cursor.getInt(cursor.getColumnIndex("receipt_doc_num"));
                fiscalData.deposit = cursor.getDouble(cursor.getColumnIndex("deposit"));
                fiscalData.printText = cursor.getString(cursor.getColumnIndex("print_text"));
                fiscalData.receiptType = ReceiptTypeConverter.fromString(cursor.getString(cursor.getColumnIndex("receipt_type")));
                fiscalData.items = ReceiptItemProvider.getInstance(context).load(fiscalData.id);
            }
            cursor.close();
        }
        return fiscalData;
    }

    /**
     * Links rows saved under an emergency time to a payment id by setting payment_id, after which
     * load() and the String overloads of getId and isExists can find them. The matched count is
     * only logged.
     */
    public void update(Date deviceDateTime, String paymentId, ReceiptType receiptType) {
        ContentValues cv = new ContentValues();
        cv.put("payment_id", paymentId);
        int count = context.getContentResolver().update(FiscalDataTable.getContentUri(context),
                cv, "emergency_payment_id=? and receipt_type=?",
                new String[]{String.valueOf(deviceDateTime.getTime()), receiptType.name()});
        Logger.log("FiscalDataProvider.update " + count + " element(s)");
    }

    /**
     * Returns the _id of the first row for this payment id and receipt type, whether or not
     * receipt_num is set, or -1 when none matches or the cursor is null. The delete loops and
     * update depend on the -1 to stop.
     */
    public int getId(String paymentId, ReceiptType receiptType) {
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                new String[]{"_id"},
                "payment_id=? and " +
                        "receipt_type=" + "'" + receiptType.name() + "'"
                , new String[]{String.valueOf(paymentId)}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.close();
                return id;
            }
            cursor.close();
        }
        return -1;
    }

    /**
     * The id is written straight into the selection text; a null Long yields
     * "emergency_payment_id=null", which matches no row in SQL, so the result is -1.
     */
    public int getId(Long emergencyPaymentId, ReceiptType receiptType) {
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                new String[]{"_id"},
                "emergency_payment_id=" + emergencyPaymentId + " and " +
                        "receipt_type=" + "'" + receiptType.name() + "'"
                , null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.close();
                return id;
            }
            cursor.close();
        }
        return -1;
    }

    /**
     * True only when a complete row (receipt_num set) exists for this payment id and receipt type;
     * insert uses it to reject a second fiscalization.
     */
    public boolean isExists(String paymentId, ReceiptType receiptType) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                new String[]{"_id"},
                "payment_id=? and " +
                        "receipt_type=" + "'" + receiptType.name() + "'" + " and " +
                        "receipt_num is not null"
                , new String[]{String.valueOf(paymentId)}, null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Same test keyed by dateTime.getTime() against emergency_payment_id.
     */
    public boolean isExists(Date dateTime, ReceiptType receiptType) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(FiscalDataTable.getContentUri(context),
                new String[]{"_id"},
                "emergency_payment_id=" + dateTime.getTime() + " and " +
                        "receipt_type=" + "'" + receiptType.name() + "'" + " and " +
                        "receipt_num is not null"
                , null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }
}
