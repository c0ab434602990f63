package ru.drarelor.merchant.view.pages.bill.receipt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.PaymentType;

/**
 * Tells that the payment is accepted and asks for the buyer's contacts, in the words of its
 * payment type.
 */
public class ReceiptExclamationBox extends TextView {

    public ReceiptExclamationBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(PaymentType paymentType) {
        // Any type other than cash, null included, gets the card wording.
        setText(PaymentType.cash.equals(paymentType) ? R.string.receipt_exclamation_cash : R.string.receipt_exclamation_card);
    }
}
