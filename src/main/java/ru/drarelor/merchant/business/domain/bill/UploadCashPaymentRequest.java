/*
 * Builds the form for uploading a stored offline cash payment. getHash recomputes the payment's
 * hash through EmergencyPayment from the device id and password hash; the constructor stores every
 * field; and toString writes its own form rather than extending RequestBase's. The device hash is
 * passed to the base as null, so the form carries no deviceHash pair.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;

/**
 * Uploads a cash payment kept offline. Every field the hash covers is sent, so the server can
 * check it; the password hash itself is not sent.
 */
public class UploadCashPaymentRequest extends RequestBase {
    public double amount;
    public String description;
    public Double lat;
    public Double lon;
    public Integer valueAddedTaxRate;
    public Date deviceDateTime;
    public Date ecrDateTime;
    public String ecrSerial;
    public String receiptNum;
    public String receiptDocNum;
    public String offlineNum;
    public String data;
    public String hash;

    /**
     * The hash is computed by EmergencyPayment, whose constructor also takes the device time as
     * the receipt time, as the stored row does.
     */
    public static String getHash(String devicePwdHash, int deviceId, double amount, String description, Double lat, Double lon, Integer valueAddedTaxRate, Date deviceDateTime, String offlineNum) {
        // The device id is turned into text before hashing, for example 42 becomes "42". The ECR
        // time, serial, receipt numbers and data are not among the hash inputs here, so they can
        // change without changing the hash.
        return new EmergencyPayment(amount, description, lat, lon, valueAddedTaxRate, deviceDateTime, offlineNum).getHash(String.valueOf(deviceId), devicePwdHash);
    }

    /**
     * device goes through RequestBase's String constructor, which parses it with Integer.valueOf.
     * It must therefore hold a decimal integer or be null; other text throws
     * NumberFormatException.
     */
    public UploadCashPaymentRequest(String device, double amount, String description, Double lat, Double lon, Integer valueAddedTaxRate, Date deviceDateTime, Date ecrDateTime, String ecrSerial, String receiptNum, String receiptDocNum, String offlineNum, String data, String hash) {
        super(device, null);
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lon = lon;
        this.valueAddedTaxRate = valueAddedTaxRate;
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
        // Repeats RequestBase's prefix but without deviceHash. Unlike PayCashRequest, lat and lng
        // are written only when non-null. Both dates are formatted but not encoded, the ECR
        // serial, receipt fields, offline number and data are URL-encoded, and hash is appended as
        // is when set.
        return "appVersion=" + appVersion
                + ((device != null) ? ("&device=" + device) : "")
                + "&amount=" + DecimalSerializer.serialize(amount)
                + "&description=" + encode(description)
                + ((lat != null) ? "&lat=" + DoubleSerializer.serialize(lat) : "")
                + ((lon != null) ? "&lng=" + DoubleSerializer.serialize(lon) : "")
                + ((valueAddedTaxRate != null) ? "&valueAddedTaxRate=" + valueAddedTaxRate : "")
                + ((deviceDateTime != null) ? "&deviceDateTime=" + DateSerializer.serialize(deviceDateTime) : "")
                + ((ecrDateTime != null) ? "&ecrDateTime=" + DateSerializer.serialize(ecrDateTime) : "")
                + "&ecrSerial=" + encode(ecrSerial)
                + "&receiptNum=" + encode(receiptNum)
                + "&receiptDocNum=" + encode(receiptDocNum)
                + "&offlineNum=" + encode(offlineNum)
                + "&data=" + encode(data)
                + ((hash != null) ? ("&hash=" + hash) : "");
    }
}
