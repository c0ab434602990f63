package ru.drarelor.merchant.business.domain;

/**
 * Whether a feature is optional, mandatory or unavailable for this merchant.
 */
public enum Requirement {
    /**
     * Constant names are the text form, so renaming one changes that form.
     */
    Optional, Mandatory, Unavailable
}
