/*
 * Reads the account that the SMS was sent for from the object under Model, ignoring unknown keys
 * at both levels.
 */
package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The contract number (account) that the activation code was sent for, under "Model".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SmsActivationResponse extends ResponseBase {
    @JsonProperty("Model")
    public SmsActivation model;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class SmsActivation {
        /**
         * Maps the capitalized key Account; the number arrives as a string.
         */
        @JsonProperty("Account")
        public String account;
    }
}
