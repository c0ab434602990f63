/*
 * Request to send a payment's receipt to lists of emails and phones. It can be rendered two ways:
 * as a query string appended to the base request's, or as a map that extends the base map with the
 * same capitalized keys used in JSON.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Null fields, such as a missing phone list, are left out of the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public class ReceiptRequest extends RequestBase {
    @JsonProperty("Payment")
    public  String payment;

    @JsonProperty("Emails")
    public ArrayList<String> emails;

    @JsonProperty("Phones")
    public ArrayList<String> phones;

    public ReceiptRequest( String payment, String device, String deviceHash, ArrayList<String> emails, ArrayList<String> phones) {
        super(device, deviceHash);
        this.payment = payment;
        this.emails = emails;
        this.phones = phones;
    }

    @Override
    public String toString() {
        return super.toString() +
                "&payment=" + payment +
                "&emails=" + emails +
                "&phones=" + phones;
    }

    @Override
    @JsonIgnore
    public HashMap<String, Object> getMap() {
        HashMap<String, Object> hashMap = super.getMap();
        hashMap.put("Payment", payment);
        hashMap.put("Emails", emails);
        hashMap.put("Phones", phones);
        return hashMap;
    }
}
