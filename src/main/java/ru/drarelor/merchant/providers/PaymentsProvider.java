/*
 * Keeps payment rows in the payments table through the app's content resolver, and holds no data
 * of its own beyond the context. A row is created in AUTH or NON_FISCAL status and later moved to
 * NON_FISCAL or NON_E_RECEIPT by matching payment_id. getPayment and countNeedSign select AUTH
 * rows. countNeedSendEReceipt, load4SendEReceipt and clearPayment4SentEReceipt select
 * NON_E_RECEIPT rows, the status that updateNonEReceipt sets. Rows read back become PaymentDetail
 * objects whose id is the stored payment_id text parsed as an Integer.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.common.PaymentStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.PaymentsTable;

public class PaymentsProvider {
    private Context context;

    /**
     * Filled lazily by getInstance. It is volatile so the double-checked lock there hands other
     * threads a fully built object.
     */
    private static volatile PaymentsProvider _instance;

    /**
     * Public, so callers can also build separate instances next to the shared one.
     */
    public PaymentsProvider(Context context) {
        this.context=context;
    }
    /**
     * The context passed on the first call is the one the shared instance keeps. Later calls
     * return that instance and ignore their own argument.
     */
    public static PaymentsProvider getInstance(Context context){

        // The outer check skips the lock once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (_instance==null) {
            synchronized (PaymentsProvider.class) {
                if (_instance == null) {
                    _instance = new PaymentsProvider(context);
                }
            }
        }
        return _instance;
    }

    /**
     * lat, lon and vat are boxed, so a null puts SQL NULL. The schema allows that for lat and lon
     * but declares vat NOT NULL. Returns true when the resolver hands back a row URI.
     */
    public boolean insert(String payment_id,String authCode,double amount,String desc,Double lat,Double lon,Integer vat,int readerType){
        ContentValues cv = new ContentValues();
        cv.put(PaymentsTable.Columns.payment_id, payment_id);
        cv.put(PaymentsTable.Columns.amount, amount);
        cv.put(PaymentsTable.Columns.desc, desc);
        cv.put(PaymentsTable.Columns.lat, lat);
        cv.put(PaymentsTable.Columns.lon, lon);
        cv.put(PaymentsTable.Columns.vat, vat);
        cv.put(PaymentsTable.Columns.auth_code, authCode);
        cv.put(PaymentsTable.Columns.device_date_time, new Date().getTime());
        cv.put(PaymentsTable.Columns.reader_type, readerType);
        // AUTH is the status that needSignSelection matches, so this row counts in countNeedSign
        // and can come back from getPayment until its status changes.
        cv.put(PaymentsTable.Columns.status, PaymentStatus.AUTH.name());

        Logger.log("before insert. ContentValues = " + cv);

        Uri insert = context.getContentResolver().insert(PaymentsTable.getContentUri(context), cv);

        return insert!=null;
    }
    /**
     * Writes a row with fixed values (amount 0.0, vat 0, reader type -1, "test" texts, no
     * coordinates) straight into NON_FISCAL. Neither the AUTH nor the NON_E_RECEIPT selections
     * ever match it, but isNonFiscal finds it by payment_id.
     */
    public boolean insert(String payment_id){
        ContentValues cv = new ContentValues();
        cv.put(PaymentsTable.Columns.payment_id, payment_id);
        cv.put(PaymentsTable.Columns.amount, 0.0);
        cv.put(PaymentsTable.Columns.desc, "test");
        cv.put(PaymentsTable.Columns.vat,  0);
        cv.put(PaymentsTable.Columns.auth_code,  "test");
        cv.put(PaymentsTable.Columns.device_date_time, new Date().getTime());
        cv.put(PaymentsTable.Columns.reader_type, -1);
        cv.put(PaymentsTable.Columns.status, PaymentStatus.NON_FISCAL.name());

        Logger.log("before insert. ContentValues = " + cv);

        return context.getContentResolver().insert(PaymentsTable.getContentUri(context), cv)!=null;
    }
    /**
     * Changes every row whose payment_id equals id, with the id passed as a bound argument.
     * Returns true when at least one row changed. Once changed, an AUTH row drops out of
     * countNeedSign and getPayment.
     */
    public boolean updateNonFiscal(String id){
        ContentValues cv = new ContentValues();
        cv.put(PaymentsTable.Columns.status, PaymentStatus.NON_FISCAL.name());

        Logger.log("before insert. ContentValues = " + cv);
        int updated = context.getContentResolver().update(PaymentsTable.getContentUri(context), cv, PaymentsTable.Columns.payment_id+"=?",new String[]{String.valueOf(id)});
        return updated>0;
    }
    /**
     * Works like updateNonFiscal but sets NON_E_RECEIPT, which puts the row into the e-receipt
     * count, load and bulk delete.
     */
    public boolean updateNonEReceipt(String id){
        ContentValues cv = new ContentValues();
        cv.put(PaymentsTable.Columns.status, PaymentStatus.NON_E_RECEIPT.name());

        Logger.log("before insert. ContentValues = " + cv);
        int updated = context.getContentResolver().update(PaymentsTable.getContentUri(context), cv, PaymentsTable.Columns.payment_id+"=?",new String[]{String.valueOf(id)});
        return updated>0;
    }

    /**
     * A null paymentId returns false without touching the table. Otherwise Integer.valueOf parses
     * it, so non-numeric text throws NumberFormatException before any delete.
     */
    public boolean delete(String paymentId){
        return paymentId!=null && delete(Integer.valueOf(paymentId));
    }
    public boolean delete(Integer id){
        // The Integer is turned back into decimal text for the bound argument, and that text is
        // compared with the TEXT column. For example, id 7 matches a stored "7" but not "007".
        int delete = context.getContentResolver().delete(PaymentsTable.getContentUri(context), PaymentsTable.Columns.payment_id+"=?", new String[]{String.valueOf(id)});
        return delete>0;
    }

    /**
     * The status is written into the selection as a quoted literal. Enum names are Java
     * identifiers and cannot contain quotes, so no escaping is needed.
     */
    private String needSignSelection(){
        return PaymentsTable.Columns.status+"='"+PaymentStatus.AUTH.name()+"'";
    }
    private String needSendEReceiptSelection(){
        return PaymentsTable.Columns.status+"='"+PaymentStatus.NON_E_RECEIPT.name()+"'";
    }

    /**
     * Queries only _ID and takes the cursor size as the count. A null cursor counts as 0.
     */
    public int countNeedSign(){
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(PaymentsTable.getContentUri(context), new String[]{BaseColumns._ID},needSignSelection(), null, null);
        int count=0;
        if (cursor!=null){
            count=cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Same counting as countNeedSign, applied to NON_E_RECEIPT rows.
     */
    public int countNeedSendEReceipt(){
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(PaymentsTable.getContentUri(context), new String[]{BaseColumns._ID},needSendEReceiptSelection(), null, null);
        int count=0;
        if (cursor!=null){
            count=cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public PaymentDetail getCanceledPayment(String id){
        // The row must have been stored at least five minutes ago: device_date_time must be at or
        // before now minus 300000 ms. For example, with now at 1000000 the bound is 700000, so a
        // row stamped 650000 qualifies and one stamped 800000 gives null. Status is not checked.
        String where = PaymentsTable.Columns.device_date_time + "<=" + (new Date().getTime() - 5 * 60 * 1000);
        where +=" and " + PaymentsTable.Columns.payment_id +"=?";
        return get(where, new String[]{String.valueOf(id)});
    }

    private PaymentDetail get(String where) {
        return get(where, null);
    }

    /**
     * Maps only the first matching row, or returns null when nothing matches or the cursor is
     * null. With no sort order given, the database decides which matching row comes first.
     */
    private PaymentDetail get(String where, String[] whereArgs) {
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(PaymentsTable.getContentUri(context), new String[]{BaseColumns._ID, PaymentsTable.Columns.payment_id, PaymentsTable.Columns.amount,PaymentsTable.Columns.desc, PaymentsTable.Columns.device_date_time,PaymentsTable.Columns.auth_code},where, whereArgs, null);

        PaymentDetail paymentDetail = null;
        if (cursor!=null && cursor.moveToNext()){
            paymentDetail = new PaymentDetail();
            // payment_id is stored as TEXT and parsed here, so a non-numeric value throws
            // NumberFormatException.
            paymentDetail.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex(PaymentsTable.Columns.payment_id)));
            paymentDetail.amount = cursor.getDouble(cursor.getColumnIndex(PaymentsTable.Columns.amount));
            paymentDetail.description = cursor.getString(cursor.getColumnIndex(PaymentsTable.Columns.desc));
            paymentDetail.authCode = cursor.getString(cursor.getColumnIndex(PaymentsTable.Columns.auth_code));
            paymentDetail.dateTime = new Date(cursor.getLong(cursor.getColumnIndex(PaymentsTable.Columns.device_date_time)));
        }
        // The cursor is closed on this path whether or not a row was found.
        if (cursor!=null){
            cursor.close();
        }
        return paymentDetail;
    }

    /**
     * Returns one AUTH payment, or null when none is stored.
     */
    public PaymentDetail getPayment(){
        return get(needSignSelection());
    }

    /**
     * True when a row with that payment_id has the NON_FISCAL status.
     */
    public boolean isNonFiscal(String payment_id) {
        // Uses get only to test for existence, but get still parses the matched row, so a
        // non-numeric payment_id there would throw.
        return get(PaymentsTable.Columns.payment_id +"=? and "+PaymentsTable.Columns.status+"=?", new String[]{String.valueOf(payment_id), PaymentStatus.NON_FISCAL.name()})!=null;
    }

    public int clearPayment4SentEReceipt() {
        // Deletes every NON_E_RECEIPT row in one call and returns how many were removed.
        return context.getContentResolver().delete(PaymentsTable.getContentUri(context), needSendEReceiptSelection(), null);
    }

    /**
     * Reads every NON_E_RECEIPT row, using the same column mapping as get.
     */
    public ArrayList<PaymentDetail> load4SendEReceipt() {
        ArrayList<PaymentDetail> arrayList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(PaymentsTable.getContentUri(context), new String[]{BaseColumns._ID, PaymentsTable.Columns.payment_id, PaymentsTable.Columns.amount,PaymentsTable.Columns.desc, PaymentsTable.Columns.device_date_time,PaymentsTable.Columns.auth_code},needSendEReceiptSelection(), null, null);

        // The null check in the loop condition lets a null cursor fall through, so the result is
        // an empty list, never null.
        while (cursor != null && cursor.moveToNext()) {
            PaymentDetail paymentDetail = new PaymentDetail();
            paymentDetail.id = Integer.valueOf(cursor.getString(cursor.getColumnIndex(PaymentsTable.Columns.payment_id)));
            paymentDetail.amount = cursor.getDouble(cursor.getColumnIndex(PaymentsTable.Columns.amount));
            paymentDetail.description = cursor.getString(cursor.getColumnIndex(PaymentsTable.Columns.desc));
            paymentDetail.authCode = cursor.getString(cursor.getColumnIndex(PaymentsTable.Columns.auth_code));
            paymentDetail.dateTime = new Date(cursor.getLong(cursor.getColumnIndex(PaymentsTable.Columns.device_date_time)));

            arrayList.add(paymentDetail);
        }
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }
}
