package ru.drarelor.merchant.business.domain;

/**
 * Server connection mode an external caller passes in Def; only the default is defined.
 */
public enum ServerConnectStatus {
    /**
     * The single constant is the default, so there is no other value to pick.
     */
    Unknown
}
