/*
 * Enumerates the four payment status values shared across the app.
 */
package ru.drarelor.merchant.common;

public enum PaymentStatus {
    AUTH,
    SIGN,
    NON_FISCAL,
    NON_E_RECEIPT;
}
