/*
 * Maps text to ReceiptType values in two ways: get reads a namespaced action string, fromString
 * reads the constant names. Both return null for unrecognised text.
 */
package ru.drarelor.api;

import ru.drarelor.merchant.business.domain.print.ReceiptType;

public class ReceiptTypeConverter {

    /**
     * Only five actions are known, so no action yields voidCash or terminal. A null action throws
     * NullPointerException from the string switch.
     */
    public static ReceiptType get(String action) {
        switch (action) {
            case "ru.drarelor.PAYMENT":
                return ReceiptType.card;
            case "ru.drarelor.CASH_PAYMENT":
                return ReceiptType.cash;
            case "ru.drarelor.RETURN_PAYMENT":
                return ReceiptType.refundCard;
            case "ru.drarelor.RETURN_CASH_PAYMENT":
                return ReceiptType.refundCash;
            case "ru.drarelor.CANCEL_PAYMENT":
                return ReceiptType.voidCard;
            default:
                return null;
        }
    }

    public static ReceiptType fromString(String type) {
        switch (type) {
            case "card":
                return ReceiptType.card;
            case "cash":
                return ReceiptType.cash;
            case "refundCard":
                return ReceiptType.refundCard;
            case "refundCash":
                return ReceiptType.refundCash;
            case "voidCard":
                return ReceiptType.voidCard;
            case "voidCash":
                return ReceiptType.voidCash;
            case "terminal":
                return ReceiptType.terminal;

        }
        // Matching is exact and case-sensitive, so "Card" or " card" reaches this null, as does
        // any name not listed above.
        return null;
    }
}
