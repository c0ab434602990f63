/*
 * Request for the terminal receipt of one payment; Jackson writes it as JSON with the payment
 * under Payment.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for the terminal receipt of a card payment; sent as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TerminalReceipt4PrintRequest extends RequestBase {

    /**
     * Boxed, so NON_NULL drops a null payment from the JSON.
     */
    @JsonProperty("Payment")
    public Integer payment;

    /**
     * The device credentials go to RequestBase.
     */
    public TerminalReceipt4PrintRequest(Integer payment, String device, String deviceHash) {
        super(device, deviceHash);
        this.payment = payment;
    }
}
