package ru.drarelor.merchant.business.domain;

/**
 * Card interface an external caller asks for in Def; only the default is defined.
 */
public enum CardInterface {
    /**
     * valueOf accepts only "Unknown"; any other name throws IllegalArgumentException.
     */
    Unknown
}
