package ru.drarelor.merchant.business.domain;

/**
 * How a screen was reached: from the app's own UI or by an external caller through API3.
 */
public enum EntryPoint {
    /**
     * name() and valueOf() use these spellings, so a rename changes both.
     */
    UI, API3
}
