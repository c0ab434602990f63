package ru.drarelor.merchant.business.domain;

/**
 * Whether payments of a kind are allowed or blocked.
 */
public enum BlockStatus {
    /**
     * name() and valueOf() use these spellings, so a rename changes both.
     */
    Allowed, Blocked
}
