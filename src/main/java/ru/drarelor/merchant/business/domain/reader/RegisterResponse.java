package ru.drarelor.merchant.business.domain.reader;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Answer to a reader registration; configure is null when the reader was not registered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RegisterResponse extends ResponseBase {

    /**
     * Stays null when the body has no configure key.
     */
    public Configure configure;

    public RegisterResponse() {
    }

    /**
     * The MSR AES key to load into the reader and the message that resets its configuration.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Configure {
        /**
         * Both strings pass through exactly as received. Nothing here checks their content.
         */
        public String emsrAesKeyData;
        public String resetConfigMessage;
    }
}
