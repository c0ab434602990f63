package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * An authorised payment: its id and auth code, and the time of the authorisation in epoch
 * milliseconds (the start of the signature's resend window).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AuthResponse extends ResponseBase {

    @JsonProperty("Auth")
    public Auth auth;

    /**
     * This is a primitive long, so an absent DateTime reads as 0, and the resend window would then
     * start at the epoch.
     */
    @JsonProperty("DateTime")
    public long dateTime;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Auth {
        @JsonProperty("Id")
        public String id;

        @JsonProperty("AuthCode")
        public String authCode;
    }
}
