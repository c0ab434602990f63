package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * sendQueryCount is the number of e-mails and SMS the server queued for the receipt.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReceiptResponse extends ResponseBase {

    /**
     * This is a primitive int, so an absent SendQueryCount reads as 0, as if nothing was queued.
     */
    @JsonProperty("SendQueryCount")
    public int sendQueryCount;
}
