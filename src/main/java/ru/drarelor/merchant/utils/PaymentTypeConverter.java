package ru.drarelor.merchant.utils;

import android.content.Context;
import android.os.Bundle;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;

/**
 * Maps payment types to receipt types and texts.
 */
public class PaymentTypeConverter {

    /**
     * The payment type of the extras, given either as a PaymentType or by its name (as external
     * callers pass it); null when absent or unknown.
     */
    public static PaymentType get(Bundle extras) {
        // Null extras and a missing key both end as null below.
        Object type = extras != null ? extras.get(Extras.paymentType) : null;
        if (type instanceof PaymentType) {
            return (PaymentType) type;
        }
        if (type instanceof String) {
            for (PaymentType p : PaymentType.values()) {
                // Names match ignoring case, so "CASH" or "Cash" from an external caller gives
                // cash.
                if (p.name().equalsIgnoreCase((String) type)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Cash gives the cash receipts; card and an unknown type give the card ones.
     */
    public static ReceiptType get(PaymentType paymentType, boolean refund) {
        // Calling equals on the constant keeps a null type on the card branch instead of throwing.
        if (PaymentType.cash.equals(paymentType)) {
            return refund ? ReceiptType.refundCash : ReceiptType.cash;
        }
        return refund ? ReceiptType.refundCard : ReceiptType.card;
    }

    public static String getSignatureInfo(PaymentType paymentType, Context context) {
        // Only cash gets the cash signature text; card, null and any other type get the card one.
        return context.getString(PaymentType.cash.equals(paymentType) ? R.string.sign_info_cash : R.string.sign_info_card);
    }
}
