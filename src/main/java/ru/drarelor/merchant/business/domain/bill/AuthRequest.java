/*
 * Builds the form for a swipe authorisation. The constructor stores every field, and toString
 * appends them to RequestBase's credentials and app version. Only valueAddedTaxRate is dropped
 * when null; every other pair is always written.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Authorisation of a payment by the track of a swiped card, sent as a form.
 */
public class AuthRequest extends RequestBase {
    public String track2;
    public double amount;
    public String description;
    public Double lat;
    public Double lng;
    public int readerType;
    public Integer valueAddedTaxRate;

    public AuthRequest(String device, String deviceHash, String track2, double amount, String description, Double lat, Double lng, int readerType, Integer valueAddedTaxRate) {
        super(device, deviceHash);
        this.track2 = track2;
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.readerType = readerType;
        this.valueAddedTaxRate = valueAddedTaxRate;
    }

    @Override
    public String toString() {
        // Amount goes through DecimalSerializer and the coordinates through DoubleSerializer, so a
        // null lat or lng is sent in whatever form DoubleSerializer gives it. track2 and
        // description are URL-encoded, so a null one becomes an empty value.
        return super.toString()
                + "&track2=" + encode(track2)
                + "&amount=" + DecimalSerializer.serialize(amount)
                + "&description=" + encode(description)
                + "&lat=" + DoubleSerializer.serialize(lat)
                + "&lng=" + DoubleSerializer.serialize(lng)
                + "&readerType=" + readerType
                + ((valueAddedTaxRate != null) ? "&valueAddedTaxRate=" + valueAddedTaxRate : "");
    }
}
