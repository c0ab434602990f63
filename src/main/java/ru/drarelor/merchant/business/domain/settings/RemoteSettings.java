package ru.drarelor.merchant.business.domain.settings;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Features the server turns on or off for the merchant.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteSettings {
    /**
     * The capitalised names match the JSON keys. An absent key reads as false.
     */
    public boolean DelayedSignatureEnabled;
    public boolean FiscalizationRequired;
}
