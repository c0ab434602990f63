package ru.drarelor.merchant.business.domain;

/**
 * Whether a device (fiscal register, printer) has been configured.
 */
public enum ConfigureResult {
    /**
     * name() and valueOf() use these spellings, so a rename changes both.
     */
    Configured, NotConfigured
}
