package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * authEmv is an AuthTransaction code: sign (129) asks for a signature, receipt (1) goes to the
 * receipt, any other value means the card aborted the payment.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ConfirmAuthEMVResponse extends ResponseBase {

    /**
     * This is a primitive int, so a missing AuthEmv reads as 0. That is neither sign nor receipt,
     * so it counts as an aborted payment.
     */
    @JsonProperty("AuthEmv")
    public int authEmv;
}
