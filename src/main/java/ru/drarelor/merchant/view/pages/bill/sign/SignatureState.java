package ru.drarelor.merchant.view.pages.bill.sign;

/**
 * States of the signature screen: signing, sending, resending after a dropped connection, the
 * payment canceled, and voiding it.
 */
public enum SignatureState {
    /**
     * Passed to the signature screen. CheckNonSignedPaymentActivity starts it with singing.
     */
    singing, sending, resending, cancel, voiding
}
