/*
 * Stores and reads receipt line items grouped by a fiscal data id, going through the app's content
 * resolver. insert first asks isExists whether a row with the same id, amount and description is
 * already there and skips the write when it is, so repeated inserts of one item leave a single
 * row. load returns all items of an id and delete removes them. The shared instance comes from a
 * lazy double-checked getInstance.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;

import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.ReceiptItemsTable;

public class ReceiptItemProvider {
    private Context context;

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile ReceiptItemProvider _instance;

    public ReceiptItemProvider(Context context) {
        this.context=context;
    }
    /**
     * Keeps the context from the first call. Later calls ignore their argument.
     */
    public static ReceiptItemProvider getInstance(Context context){

        if (_instance==null) {
            synchronized (ReceiptItemProvider.class) {
                if (_instance == null) {
                    _instance = new ReceiptItemProvider(context);
                }
            }
        }
        return _instance;
    }

    /**
     * The duplicate check ignores count, so an item that differs from a stored one only in count
     * is not written. Nothing is returned, so a skip shows only in the log.
     */
    public void insert(int fiscalDataId, ReceiptItem receiptItem) {
        if (!isExists(fiscalDataId, receiptItem.amount, receiptItem.desc)) {
            Logger.log("ReceiptItemProvider.insert\n fiscalDataId " + fiscalDataId + "\n receiptItem " + receiptItem);
            ContentValues cv = new ContentValues();
            cv.put(ReceiptItemsTable.Columns.fiscal_data_id, fiscalDataId);
            cv.put(ReceiptItemsTable.Columns.amount, receiptItem.amount);
            cv.put(ReceiptItemsTable.Columns.desc, receiptItem.desc);
            cv.put(ReceiptItemsTable.Columns.count, receiptItem.count);

            context.getContentResolver().insert(ReceiptItemsTable.getContentUri(context), cv);
        }
        else {
            Logger.log("ReceiptItem already exists \n fiscalDataId " + fiscalDataId + "\n receiptItem " + receiptItem);
        }
    }

    /**
     * The whole selection is literal SQL with no bound arguments. amount is appended as Java text,
     * so 12.5 gives amount=12.5. A null amount gives amount=null, which SQL never treats as true,
     * so the result is false. A null desc becomes the text 'null' through String.valueOf.
     */
    public boolean isExists(int id, Double amount,String desc){
        ContentResolver contentResolver = context.getContentResolver();
        // quotes inside the description are doubled to keep the SQL literal intact
        String escapedDesc = String.valueOf(desc).replace("'", "''");
        Cursor cursor = contentResolver.query(ReceiptItemsTable.getContentUri(context), new String[]{BaseColumns._ID},ReceiptItemsTable.Columns.fiscal_data_id+"="+id+" and "+ReceiptItemsTable.Columns.amount+"="+amount+" and "+ReceiptItemsTable.Columns.desc+"='"+escapedDesc+"'",null, null);
        int count=0;
        if (cursor!=null){
            count = cursor.getCount();
            cursor.close();
        }
        return count>0;
    }

    /**
     * Removes every item of the given fiscal data id, logs the count and returns it. An id with no
     * items returns 0.
     */
    public int delete(int fiscalDataId) {
        ContentResolver contentResolver = context.getContentResolver();
        int delete = contentResolver.delete(ReceiptItemsTable.getContentUri(context),
                ReceiptItemsTable.Columns.fiscal_data_id + "=" + fiscalDataId, null);
        Logger.log("ReceiptItemProvider.delete " + delete + " element(s) with fiscalDataId=" + fiscalDataId);
        return delete;
    }

    /**
     * Returns the id's items in database order, or an empty list when the cursor is null.
     * fiscal_data_id and _ID are queried but not copied into the ReceiptItem.
     */
    public ArrayList<ReceiptItem> load(int fiscalDataId) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ReceiptItemsTable.getContentUri(context),
                new String[]{BaseColumns._ID, ReceiptItemsTable.Columns.fiscal_data_id,
                        ReceiptItemsTable.Columns.desc, ReceiptItemsTable.Columns.amount, ReceiptItemsTable.Columns.count},
                ReceiptItemsTable.Columns.fiscal_data_id + " =" + fiscalDataId, null, null);

        ArrayList<ReceiptItem> items = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            ReceiptItem receiptItem = new ReceiptItem();
            receiptItem.amount = cursor.getDouble(cursor.getColumnIndex(ReceiptItemsTable.Columns.amount));
            receiptItem.desc = cursor.getString(cursor.getColumnIndex(ReceiptItemsTable.Columns.desc));
            receiptItem.count = cursor.getInt(cursor.getColumnIndex(ReceiptItemsTable.Columns.count));

            items.add(receiptItem);
        }
        if (cursor != null) {
            cursor.close();
        }
        return items;
    }
}
