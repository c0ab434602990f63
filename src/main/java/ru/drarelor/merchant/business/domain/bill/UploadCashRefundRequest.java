/*
 * Uploads a cash refund together with the cash-register receipt details. The static helper
 * computes the request hash by delegating to EmergencyPayment with the same amount, reason and
 * device time. toString builds the query string itself from appVersion and device instead of
 * calling the base toString, and sends only payment, amount, reason, device time and hash; the
 * register fields, receipt numbers and data are carried in fields but not in that string.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;
import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.common.logger.Logger;

public class UploadCashRefundRequest extends RequestBase {
    public Integer paymentId;       // ID возвращаемого платежа
    public double amount;           // Сумма возврата
    public String reason;           // Описание причины возврата
    public Date deviceDateTime;     // Дата и время на устройстве
    public Date ecrDateTime;        // Дата и время чека по ККТ
    public String ecrSerial;        // Серийный номер ККТ
    public String receiptNum;       // Номер чека
    public String receiptDocNum;    // Номер документа чека ККТ
    public String offlineNum;       // Номер оффлайн чека по ККТ
    public String data;             // Содержимое чека
    public String hash;     // Результат хэширования

    /**
     * The device id is turned into its decimal text, and the hash depends only on amount, reason,
     * deviceDateTime, device id and the password hash given here.
     */
    public static String getHash4Refund(String devicePwdHash, int deviceId, double amount, String reason, Date deviceDateTime) {
        return new EmergencyPayment(amount, null, reason, deviceDateTime).getHash4Refund(String.valueOf(deviceId), devicePwdHash);
    }

    public UploadCashRefundRequest(String device, Integer paymentId, double amount, String reason, Date deviceDateTime, Date ecrDateTime, String ecrSerial, String receiptNum, String receiptDocNum, String offlineNum, String data, String hash) {
        // deviceHash is passed as null; the computed hash field is sent instead.
        super(device, null);
        this.paymentId = paymentId;
        this.amount = amount;
        this.reason = reason;
        this.deviceDateTime = deviceDateTime;
        this.ecrDateTime = ecrDateTime;
        this.ecrSerial = ecrSerial;
        this.receiptNum = receiptNum;
        this.receiptDocNum = receiptDocNum;
        this.offlineNum = offlineNum;
        this.data = data;
        this.hash = hash;
    }

    @Override
    public String toString() {
        String encodeReason = "";
        // With a null reason the parameter is still sent, as an empty "&reason=".
        if (reason != null) {
            try {
                encodeReason = URLEncoder.encode(reason, "UTF-8");
            } catch (Exception e) {
                Logger.log(e.getLocalizedMessage());
            }
        }

        // paymentId goes out under the key "payment", e.g. 42 gives "&payment=42"; amount is
        // primitive, so it is always sent, while device, payment, deviceDateTime and hash are
        // skipped when null.
        return  "appVersion=" + appVersion
                + ((device != null) ? ("&device=" + device) : "")
                + ((paymentId != null) ? "&payment=" + paymentId : "")
                + "&amount=" + DecimalSerializer.serialize(amount)
                + "&reason=" + encodeReason
                + ((deviceDateTime != null) ? "&deviceDateTime=" + DateSerializer.serialize(deviceDateTime) : "")
                + ((hash != null) ? ("&hash=" + hash) : "");
    }

}
