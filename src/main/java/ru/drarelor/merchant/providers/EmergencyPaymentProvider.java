/*
 * Keeps cash payments and cash refunds that were recorded offline in a content-provider table,
 * tells them apart by the statistic_type column, and reads them back as list, detail or upload
 * objects. Inserts write the offline number back into the request and store a hash built from
 * request fields, and updateHash rebuilds that hash later, finding the row by its device_date_time
 * plus statistic_type, so the device timestamp in milliseconds acts as the row key for updates.
 * Fiscal data is stored separately through FiscalDataProvider, keyed by date and receipt type, and
 * the load methods join to it by passing a row's device_date_time.
 */
package ru.drarelor.merchant.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.bill.CashRefundRequest;
import ru.drarelor.merchant.business.domain.bill.PayCashRequest;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentRequest;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundRequest;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.tables.EmergencyPaymentsTable;

public class EmergencyPaymentProvider {

  /**
   * Marked volatile so that, under double-checked locking, a thread that sees a non-null reference
   * also sees the fully constructed object.
   */
  private static volatile EmergencyPaymentProvider _instance;
  private Context context;

  /**
   * The constructor is public, so callers can also build their own instances outside getInstance,
   * each holding the context it was given.
   */
  public EmergencyPaymentProvider(Context context) {
    this.context = context;
  }



  /**
   * Singleton pattern implementation
   */
  public static EmergencyPaymentProvider getInstance(Context context) {
    // The outer check skips locking once the instance exists, and the inner check stops two
    // threads that both passed the outer one from each creating an instance. The context of the
    // first successful call is kept, and contexts passed later are ignored.
    if (_instance == null) {
      synchronized (EmergencyPaymentProvider.class) {
        if (_instance == null) {
          _instance = new EmergencyPaymentProvider(context);
        }
      }
    }

    return _instance;
  }

  /**
   * Stores a cash refund row and returns offlineNum unchanged. A null desc is stored as an empty
   * string, vat is fixed at 0, ecr_date_time starts equal to the device time, and receipt_type is
   * left unset when type is null. The URI returned by the insert is discarded.
   */
  public int insert(CashRefundRequest request, ReceiptType type, int offlineNum,
      String status) {
    // Writes the number into the request, so the caller's object carries the same offline number
    // as the stored row, for example 7 becomes "7".
    request.offlineNum = String.valueOf(offlineNum);

    ContentValues cv = new ContentValues();
    cv.put("payment_id", request.payment);
    cv.put("amount", request.amount);
    cv.put("reason", request.reason);
    cv.put("desc", request.desc == null ? "" : request.desc);
    cv.put("device_date_time", request.deviceDateTime.getTime());
    cv.put("ecr_date_time", request.deviceDateTime.getTime());
    cv.put("vat", 0);
    cv.put("offline_num", request.offlineNum);
    if (type != null) {
      cv.put("receipt_type", type.value());
    }
    cv.put("statistic_type", StatisticType.cashrefunds.toString());
    cv.put("status", status);
    // The refund hash is built from device hash, device, amount, reason and device time only, so
    // it does not depend on offlineNum.
    cv.put("hash", UploadCashRefundRequest
        .getHash4Refund(request.deviceHash, request.device, request.amount,
            request.reason, request.deviceDateTime));
    context.getContentResolver()
        .insert(EmergencyPaymentsTable.getContentUri(context), cv);
    return offlineNum;
  }

  /**
   * Stores a cash payment row and returns offlineNum unchanged. Unlike the refund insert, desc,
   * lat and lon are stored as given, so they may be null.
   */
  public int insert(PayCashRequest request, ReceiptType type, int offlineNum, String status) {
    // Must run before the hash is built below, because the payment hash takes request.offlineNum
    // as one of its inputs.
    request.offlineNum = String.valueOf(offlineNum);

    ContentValues cv = new ContentValues();
    cv.put("amount", request.amount);
    cv.put("desc", request.desc);
    cv.put("lat", request.lat);
    cv.put("lon", request.lon);
    cv.put("vat", request.valueAddedTaxRate);
    cv.put("device_date_time", request.deviceDateTime.getTime());
    cv.put("ecr_date_time", request.deviceDateTime.getTime());

    cv.put("offline_num", request.offlineNum);
    if (type != null) {
      cv.put("receipt_type", type.value());
    }
    cv.put("statistic_type", StatisticType.cash.toString());
    cv.put("status", status);
    cv.put("hash", UploadCashPaymentRequest
        .getHash(request.deviceHash, request.device, request.amount,
            request.desc, request.lat, request.lon,
            request.valueAddedTaxRate,
            request.deviceDateTime, request.offlineNum));
    context.getContentResolver()
        .insert(EmergencyPaymentsTable.getContentUri(context), cv);
    return offlineNum;
  }

  /**
   * Rebuilds the payment hash from the request's current fields and writes it to every cash row
   * whose device_date_time equals the request's time to the millisecond. Returns true when at
   * least one row changed. If two cash rows share the same millisecond, both are updated.
   */
  public boolean updateHash(PayCashRequest request) {
    ContentValues cv = new ContentValues();
    cv.put("hash", UploadCashPaymentRequest
        .getHash(request.deviceHash, request.device, request.amount,
            request.desc, request.lat, request.lon, request.valueAddedTaxRate,
            request.deviceDateTime, request.offlineNum));
    Logger.log("before update. ContentValues = " + cv);

    int count = context.getContentResolver()
        .update(EmergencyPaymentsTable.getContentUri(context), cv,
            "device_date_time" + "=" + request.deviceDateTime.getTime()
                + " and " + "statistic_type" + "='"
                + StatisticType.cash.toString() + "'", null
        );
    return count > 0;
  }

  /**
   * Refund counterpart of the method above. It matches cash refund rows by exact device_date_time
   * and returns true if any row was updated.
   */
  public boolean updateHash(CashRefundRequest request) {
    ContentValues cv = new ContentValues();
    cv.put("hash", UploadCashRefundRequest
        .getHash4Refund(request.deviceHash, request.device, request.amount,
            request.reason, request.deviceDateTime));
    Logger.log("before update. ContentValues = " + cv);

    int count = context.getContentResolver()
        .update(EmergencyPaymentsTable.getContentUri(context), cv,
            "device_date_time" + "=" + request.deviceDateTime.getTime()
                + " and " + "statistic_type" + "='"
                + StatisticType.cashrefunds.toString() + "'", null
        );
    return count > 0;
  }

  /**
   * Deletes by primary key whatever the row's type and returns the number of rows removed, which
   * is 0 when no row has that id.
   */
  public int deletePayment(int id) {
    ContentResolver cr = context.getContentResolver();
    int count = cr.delete(EmergencyPaymentsTable.getContentUri(context),
        "_id" + "=" + id, null);
    Logger.log("deletePayment id=" + id + "; count=" + count);
    return count;
  }

  /**
   * Both date bounds are exclusive. With dateFrom at 1000 ms and dateTill at 2000 ms, a row at
   * 1500 is returned, but rows at exactly 1000 or 2000 are not. Each result is marked as
   * emergency.
   */
  public ArrayList<Payment> loadEmergencyPaymentList(StatisticType type, Date dateFrom,
      Date dateTill) {
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr.query(EmergencyPaymentsTable.getContentUri(context),
        new String[]{"_id", "payment_id",
            "statistic_type", "amount",
            "desc", "device_date_time",
            "receipt_type"},
        "statistic_type" + " ='" + type.toString() + "'"
            + " and " + "device_date_time" + ">" + dateFrom.getTime()
            + " and " + "device_date_time" + "<" + dateTill.getTime(),
        null, null);

    ArrayList<Payment> resultList = new ArrayList<>();
    // A null cursor yields an empty list instead of an error.
    if (cursor != null) {
      Payment payment;
      FiscalData fiscal;

      while (cursor.moveToNext()) {
        payment = new Payment();
        payment.id = cursor.getInt(cursor.getColumnIndex("_id"));
        payment.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        payment.description = cursor
            .getString(cursor.getColumnIndex("desc"));
        payment.dateTime = new Date(cursor.getLong(
            cursor.getColumnIndex("device_date_time"))
        );
        payment.isEmergency = true;

        // Converts the stored integer back into a ReceiptType so that the fiscal lookup below uses
        // the same type the row was inserted with.
        ReceiptType receiptType = ReceiptType.valueOf(
            cursor.getInt(cursor.getColumnIndex("receipt_type"))
        );
        // Runs one fiscal lookup per row, keyed by the row's device time and receipt type. If no
        // fiscal record exists, fiscalization is left at its default.
        fiscal = FiscalDataProvider.getInstance(context).load(payment.dateTime, receiptType);
        if (fiscal != null) {
          payment.fiscalization = fiscal.type;
        }
        resultList.add(payment);
        Logger.log("EmergencyPayment " + payment);
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    return resultList;
  }

  /**
   * Returns every cash refund row, with no date filter, mapped into upload-ready objects carrying
   * the receipt, ECR and hash fields. Description, location and VAT are not copied into these
   * objects.
   */
  public ArrayList<EmergencyPayment> loadRefundList() {
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr.query(EmergencyPaymentsTable.getContentUri(context),
        new String[]{"_id", "payment_id",
            "amount", "desc",
            "reason",
            "lat", "lon",
            "vat", "device_date_time",
            "ecr_date_time", "ecr_serial",
            "receipt_num", "receipt_doc_num",
            "offline_num", "data",
            "statistic_type",
            "hash"
        },
        "statistic_type" + "='"
            + StatisticType.cashrefunds.toString() + "'", null, null
    );

    ArrayList<EmergencyPayment> resultList = new ArrayList<>();
    if (cursor != null) {
      EmergencyPayment payment;

      while (cursor.moveToNext()) {
        payment = new EmergencyPayment();
        payment.id = cursor.getInt(cursor.getColumnIndex("_id"));
        payment.paymentId = cursor
            .getInt(cursor.getColumnIndex("payment_id"));
        payment.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        payment.reason = cursor
            .getString(cursor.getColumnIndex("reason"));
        // ecr_date_time is set to the device time at insert, so the two dates match unless the row
        // was changed elsewhere.
        payment.deviceDateTime = new Date(cursor.getLong(
            cursor.getColumnIndex("device_date_time")));
        payment.ecrDateTime = new Date(cursor
            .getLong(cursor.getColumnIndex("ecr_date_time")));
        payment.ecrSerial = cursor
            .getString(cursor.getColumnIndex("ecr_serial"));
        payment.receiptNum = cursor
            .getString(cursor.getColumnIndex("receipt_num"));
        payment.receiptDocNum = cursor
            .getString(cursor.getColumnIndex("receipt_doc_num"));
        payment.offlineNum = cursor
            .getString(cursor.getColumnIndex("offline_num"));
        payment.data = cursor.getString(cursor.getColumnIndex("data"));
        payment.hash = cursor.getString(cursor.getColumnIndex("hash"));

        resultList.add(payment);
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    return resultList;
  }

  /**
   * Returns every cash payment row, with no date filter, including description, location and VAT,
   * for upload.
   */
  public ArrayList<EmergencyPayment> loadPaymentList() {
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr.query(EmergencyPaymentsTable.getContentUri(context),
        new String[]{"_id", "payment_id", "amount",
            "desc",
            "lat", "lon",
            "vat", "device_date_time",
            "ecr_date_time", "ecr_serial",
            "receipt_num", "receipt_doc_num",
            "offline_num", "data",
            "statistic_type",
            "hash"
        },
        "statistic_type" + "='"
            + StatisticType.cash.toString() + "'", null, null
    );

    ArrayList<EmergencyPayment> resultList = new ArrayList<>();
    if (cursor != null) {
      EmergencyPayment payment;

      while (cursor.moveToNext()) {
        payment = new EmergencyPayment();
        payment.id = cursor.getInt(cursor.getColumnIndex("_id"));
        payment.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
        payment.description = cursor
            .getString(cursor.getColumnIndex("desc"));
        // Checks for null before reading each coordinate, so a payment stored without a location
        // keeps a null lat and lon instead of getting a number.
        payment.lat = cursor.isNull(cursor.getColumnIndex("lat")) ? null : cursor.getDouble(cursor.getColumnIndex("lat"));
        payment.lon = cursor.isNull(cursor.getColumnIndex("lon")) ? null : cursor.getDouble(cursor.getColumnIndex("lon"));
        payment.valueAddedTaxRate = cursor
            .getInt(cursor.getColumnIndex("vat"));
        payment.deviceDateTime = new Date(cursor.getLong(
            cursor.getColumnIndex("device_date_time")));
        payment.ecrDateTime = new Date(cursor
            .getLong(cursor.getColumnIndex("ecr_date_time")));
        payment.ecrSerial = cursor
            .getString(cursor.getColumnIndex("ecr_serial"));
        payment.receiptNum = cursor
            .getString(cursor.getColumnIndex("receipt_num"));
        payment.receiptDocNum = cursor
            .getString(cursor.getColumnIndex("receipt_doc_num"));
        payment.offlineNum = cursor
            .getString(cursor.getColumnIndex("offline_num"));
        payment.data = cursor.getString(cursor.getColumnIndex("data"));
        payment.hash = cursor.getString(cursor.getColumnIndex("hash"));

        resultList.add(payment);
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    return resultList;
  }

  /**
   * Looks up by _id alone, so the row may be of either statistic type, and returns null when no
   * row matches. The fiscal lookup always uses the cash receipt type together with the row's
   * device time.
   */
  public PaymentDetail loadDetailPayment(int id) {
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr.query(EmergencyPaymentsTable.getContentUri(context),
        new String[]{
            "_id",
            "statistic_type",
            "amount",
            "desc",
            "device_date_time",
            "status",
            "offline_num"
        },
        "_id" + " =" + id, null, null);

    PaymentDetail payment = null;
    FiscalData fiscal;

    // On a freshly returned cursor, moveToNext moves to the first row. Only that row is read.
    if (cursor != null && cursor.moveToNext()) {
      payment = new PaymentDetail();
      payment.id = cursor.getInt(cursor.getColumnIndex("_id"));
      payment.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
      payment.description = cursor
          .getString(cursor.getColumnIndex("desc"));
      payment.dateTime = new Date(cursor.getLong(
          cursor.getColumnIndex("device_date_time"))
      );
      payment.status = cursor
          .getString(cursor.getColumnIndex("status"));
      payment.isEmergency = true;

      fiscal = FiscalDataProvider.getInstance(context).load(payment.dateTime, ReceiptType.cash);
      if (fiscal != null) {
        payment.fiscalization = fiscal.type;
      }
    }

    if (cursor != null) {
      cursor.close();
    }

    return payment;
  }

  /**
   * Counts all rows, payments and refunds together, and returns 0 when the query gives no cursor.
   */
  public int count() {
    ContentResolver cr = context.getContentResolver();

    Cursor c = cr.query(EmergencyPaymentsTable.getContentUri(context),
        new String[]{"_id"},
        null, null, null
    );
    int count = 0;
    if (c != null) {
      count = c.getCount();
      c.close();
    }
    return count;
  }

  /**
   * Leaves the emergency table untouched and stores the fiscal record through FiscalDataProvider,
   * keyed by the date in milliseconds. This is the record the load methods later find by
   * device_date_time. Receipt and document numbers are converted to strings, and the second
   * argument is passed as null.
   */
  public void updatePayment(Date date, ArrayList<ReceiptItem> data, double amount,
      String printText, FiscalizationType type, ReceiptType receiptType, String ptk, int receiptNum,
      int docNum) {
    FiscalDataProvider.getInstance(context).insert(date.getTime(), null, ptk, type, receiptType,
        String.valueOf(receiptNum), String.valueOf(docNum), data, amount, printText);
  }

  /**
   * Limited to refund rows, so an id that belongs to a cash payment returns null.
   */
  public RefundBack loadDetailRefund(Integer id) {
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr.query(EmergencyPaymentsTable.getContentUri(context),
        new String[]{
            "_id",
            "payment_id",
            "statistic_type",
            "amount",
            "desc",
            "reason",
            "device_date_time",
            "status",
            "offline_num"
        },
        "_id" + "=" + id + " and "
            + "statistic_type" + "='"
            + StatisticType.cashrefunds.toString() + "'", null, null);

    RefundBack refund = readRefund(cursor);

    if (cursor != null) {
      cursor.close();
    }

    return refund;
  }

  /**
   * Finds a refund by exact device timestamp. If several refund rows share that millisecond, only
   * the first one returned is read.
   */
  public RefundBack loadDetailRefund(Date date) {
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = cr.query(EmergencyPaymentsTable.getContentUri(context),
        new String[]{
            "_id",
            "payment_id",
            "statistic_type",
            "amount",
            "desc",
            "reason",
            "device_date_time",
            "status",
            "offline_num"
        },
        "device_date_time" + " =" + date.getTime()
            + " and " + "statistic_type" + "='"
            + StatisticType.cashrefunds.toString() + "'", null, null
    );

    RefundBack refund = readRefund(cursor);

    if (cursor != null) {
      cursor.close();
    }

    return refund;
  }

  /**
   * Reads only the first row and returns null for a null or empty cursor. It leaves the cursor
   * open, and each caller closes it afterwards.
   */
  private RefundBack readRefund(Cursor cursor) {
    RefundBack refund = null;
    FiscalData fiscal;

    if (cursor != null && cursor.moveToNext()) {
      refund = new RefundBack();
      refund.id = cursor.getInt(cursor.getColumnIndex("_id"));
      // Both fee and amount are filled from the single amount column, so the two values are always
      // equal here.
      refund.fee = cursor.getDouble(cursor.getColumnIndex("amount"));
      refund.amount = cursor.getDouble(cursor.getColumnIndex("amount"));
      refund.refundReason = cursor
          .getString(cursor.getColumnIndex("reason"));
      refund.description = cursor
          .getString(cursor.getColumnIndex("desc"));
      refund.dateTime = new Date(cursor.getLong(
          cursor.getColumnIndex("device_date_time")));
      // payment_id is read as an integer and handed back as its decimal string, for example 42
      // becomes "42".
      refund.paymentId = String.valueOf(
          cursor.getInt(cursor.getColumnIndex("payment_id")));

      refund.isEmergency = true;

      // The fiscal record is looked up with the refund receipt type at the row's device time,
      // matching how refund fiscal data is keyed.
      fiscal = FiscalDataProvider.getInstance(context)
          .load(refund.dateTime, ReceiptType.refundCash);
      if (fiscal != null) {
        refund.fiscalization = fiscal.type;
      }
    }

    return refund;
  }
}
