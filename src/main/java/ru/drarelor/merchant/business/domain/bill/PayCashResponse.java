package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * An online payment carries auth with the server id; one kept offline carries offlineNumber and
 * the device time instead.
 */
public class PayCashResponse extends ResponseBase {
    @JsonProperty("Auth")
    public AuthResponse.Auth auth;

    /**
     * Null for an online payment. Test auth or this field to tell the two kinds apart.
     */
    public String offlineNumber;
    public Date deviceDateTime;
}
