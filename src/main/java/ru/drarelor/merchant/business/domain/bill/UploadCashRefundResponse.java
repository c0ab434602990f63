package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The server answers each uploaded refund with auth; the combined result of one upload round
 * counts in errorSendCount the refunds still not accepted.
 */
public class UploadCashRefundResponse extends ResponseBase {
    /**
     * Mapped from the capitalized "Auth" key, which the field name alone would not match.
     */
    @JsonProperty("Auth")
    public AuthResponse.Auth auth;

    /**
     * An int, so a missing key reads as 0 rather than null.
     */
    public int errorSendCount;
}
