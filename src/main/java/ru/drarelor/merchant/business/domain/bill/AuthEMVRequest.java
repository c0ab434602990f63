/*
 * Builds a card authorization request as a query string appended to the base request's fields.
 * Each of the three constructors fills a different set of fields: a card number with expiry, EMV
 * data with a key, or EMV data with reader, key versions, VAT rate and auth mode. Fields a
 * constructor leaves null are dropped from toString, so the same class produces the three request
 * shapes.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.DoubleSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.logger.Logger;

public class AuthEMVRequest extends RequestBase {
    private String  pan;
    private String  expDate;
    public double amount;
    public String description;
    private Double  lat;
    private Double  lng;
    private String  emvData;
    private String  emvKey;
    private Integer readerType;
    private String  reader;
    private String  aesKeyVersion;
    private String  rsaKeyVersion;
    /**
     * Boxed so that an unset rate can be told apart from a rate of 0 and left out of the query
     * string.
     */
    public Integer valueAddedTaxRate;
    public AuthMode authMode;

    /**
     * Card-number form: readerType stays null here, so no readerType parameter is sent.
     */
    public AuthEMVRequest(String device, String deviceHash, String pan, String expDate, double amount, String description, Double lat, Double lng) {
        super(device, deviceHash);
        this.pan = pan;
        this.expDate = expDate;
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * The int readerType is boxed on assignment, so in this form and the next it is always sent.
     */
    public AuthEMVRequest(String device, String deviceHash, String emvData, String emvKey, double amount, String description, Double lat, Double lng, int readerType ) {
        super(device, deviceHash);
        this.emvData = emvData;
        this.emvKey = emvKey;
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.readerType = readerType;
    }

    /**
     * Richest form; valueAddedTaxRate and authMode may still be passed as null and are then
     * omitted.
     */
    public AuthEMVRequest(String device, String deviceHash, String emvData, String reader, String aesKeyVersion,
                          String rsaKeyVersion, double amount, String description, Double lat, Double lng, int readerType,
                          Integer valueAddedTaxRate, AuthMode authMode)
    {
        super(device, deviceHash);
        this.emvData = emvData;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
        this.amount = amount;
        this.description = description;
        this.lat = lat;
        this.lng = lng;
        this.readerType = readerType;
        this.valueAddedTaxRate = valueAddedTaxRate;
        this.authMode = authMode;
    }

    @Override
    public String toString() {
        // If encoding throws, the error is logged and description goes out empty; a null
        // description also throws inside encode and ends the same way.
        String encodeDesc = "";
        try {
            encodeDesc = URLEncoder.encode(description, "UTF-8");
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }

        // amount, description, lat and lng are always present, the rest only when non-null;
        // authMode is sent as its number, e.g. pin gives "&authMode=1". For the first constructor
        // the result reads base, then "&pan=…&expDate=…&amount=…&description=…&lat=…&lng=…".
        return super.toString()
                + ((pan != null)    ? ("&pan="      + pan) : "")
                + ((expDate != null)? ("&expDate="  + expDate) : "")
                + ((emvKey != null) ? ("&emvKey="  + emvKey) : "")
                + ((emvData != null) ? ("&emvData="  + emvData) : "")
                + "&amount="        + DecimalSerializer.serialize(amount)
                + "&description="   + encodeDesc
                + ((readerType != null) ? "&readerType=" + readerType : "")
                + ((reader != null) ? ("&reader=" + reader) : "")
                + ((aesKeyVersion != null) ? ("&aesKeyVersion=" + aesKeyVersion) : "")
                + ((rsaKeyVersion != null) ? ("&rsaKeyVersion=" + rsaKeyVersion) : "")
                + "&lat="           + DoubleSerializer.serialize(lat)
                + "&lng="           + DoubleSerializer.serialize(lng)
                + ((valueAddedTaxRate != null) ? "&valueAddedTaxRate=" + valueAddedTaxRate : "")
                + ((authMode != null) ? "&authMode=" + authMode.value() : "")
                ;
    }

}
