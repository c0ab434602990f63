package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * An authorised chip payment: id, auth code and the issuer's EMV data that goes back to the card,
 * and the time of the authorisation in epoch milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AuthEMVResponse extends ResponseBase {

    @JsonProperty("AuthEmv")
    public AuthEmv authEmv;

    @JsonProperty("DateTime")
    public long dateTime;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class AuthEmv extends AuthResponse.Auth {
        @JsonProperty("Emv")
        public String emv;
    }
}
