package ru.drarelor.merchant.business.domain;

/**
 * Outcome of an EMV transaction that the app reports back to the server.
 */
public enum TransactionResult {
    /**
     * Sent by name(), so renaming a constant changes the form value.
     */
    APPROVED, DECLINED
}
