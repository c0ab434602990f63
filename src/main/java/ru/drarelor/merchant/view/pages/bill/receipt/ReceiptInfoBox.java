/*
 * Writes two lines into the text view. The first is a payment or refund label with the formatted
 * sum and currency; the second says card or cash payment.
 */
package ru.drarelor.merchant.view.pages.bill.receipt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.utils.SystemTools;

/**
 * The sum the receipt is for, as a payment or a refund, and whether it was paid by card or cash.
 */
public class ReceiptInfoBox extends TextView {

    public ReceiptInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(Double amount, ReceiptType receiptType, PaymentType paymentType) {
        // Only refundCard and refundCash count as refunds; any other receipt type, null included,
        // is labelled as a payment.
        boolean refund = ReceiptType.refundCard.equals(receiptType) || ReceiptType.refundCash.equals(receiptType);
        // A null amount prints as 0. Any payment type other than cash, null included, is shown as
        // a card payment.
        setText(getContext().getString(refund ? R.string.refund_sum : R.string.payment_on_sum) + " "
                + SystemTools.doubleFormat(amount != null ? amount : 0d) + " " + getContext().getString(R.string.r) + "\n"
                + getContext().getString(PaymentType.cash.equals(paymentType) ? R.string.cash_payment : R.string.card_payment));
    }
}
