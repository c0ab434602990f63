/*
 * Builds the form body for a cash payment. The constructor stores the amount, deposit,
 * description, device time, coordinates and VAT rate, and toString writes them after RequestBase's
 * credentials.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Cash payment: amount, the cash handed over (deposit) and the device time. offlineNum is set only
 * when the payment is kept offline and is not sent.
 */
public class PayCashRequest extends RequestBase {
    public double amount;
    public double deposit;
    public String desc;
    public Date deviceDateTime;
    public Double lat;
    public Double lon;
    public Integer valueAddedTaxRate;
    public String offlineNum;

    public PayCashRequest(String device, String deviceHash, double amount, double deposit, String desc, Date deviceDateTime, Double lat, Double lon, Integer valueAddedTaxRate) {
        super(device, deviceHash);
        this.amount = amount;
        this.deposit = deposit;
        this.desc = desc;
        this.deviceDateTime = deviceDateTime;
        this.lat = lat;
        this.lon = lon;
        this.valueAddedTaxRate = valueAddedTaxRate;
    }

    @Override
    public String toString() {
        // Two form names differ from the field names: desc goes out as description and lon as lng.
        // Amount and deposit both go through DecimalSerializer, and lat and lng are always
        // written. deviceDateTime is dropped when null and otherwise appended without encode;
        // valueAddedTaxRate is dropped when null.
        return super.toString()
                + "&amount=" + DecimalSerializer.serialize(amount)
                + "&deposit=" + DecimalSerializer.serialize(deposit)
                + "&description=" + encode(desc)
                + ((deviceDateTime != null) ? "&deviceDateTime=" + DateSerializer.serialize(deviceDateTime) : "")
                + "&lat=" + DoubleSerializer.serialize(lat)
                + "&lng=" + DoubleSerializer.serialize(lon)
                + ((valueAddedTaxRate != null) ? "&valueAddedTaxRate=" + valueAddedTaxRate : "");
    }
}
