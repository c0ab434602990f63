package ru.drarelor.merchant.business.domain;

/**
 * Signature requirement an external caller passes in Def; only the default is defined.
 */
public enum SignatureRequirement {
    /**
     * The single constant is the default, so there is no other value to pick.
     */
    Unknown
}
