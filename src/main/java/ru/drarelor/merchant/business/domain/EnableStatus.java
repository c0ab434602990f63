package ru.drarelor.merchant.business.domain;

/**
 * A switch that is on or off.
 */
public enum EnableStatus {
    /**
     * name() and valueOf() use these spellings, so a rename changes both.
     */
    Enabled, Disabled
}
