package ru.drarelor.merchant.common;

/**
 * Means of a payment; passed between screens as a Serializable intent extra.
 */
public enum PaymentType {
    /**
     * Serialization of an enum uses its constant name, so renaming one breaks extras that are
     * already sent.
     */
    card, cash
}
