/*
 * Plain data object for a payment receipt: card type and last digits, payment and receipt types,
 * description, total sum, optional credit and line items. The no-argument constructor leaves every
 * field at its default so the fields can be filled one at a time, and the full constructor assigns
 * all nine as given.
 */
package ru.drarelor.merchant.business.domain.print;

import java.util.ArrayList;

import ru.drarelor.merchant.common.PaymentType;

public class Receipt
{
    /**
     * Typed as Object, so any kind of identifier fits here; a reader must know the concrete type
     * to use it.
     */
    public Object transactionId;

    public String cardType;

    public String lastDigits;
    public PaymentType paymentType;

    public ReceiptType receiptType;

    public String fullDescription;

    public double sum;

    /**
     * Boxed, so null can mark a missing credit, unlike sum, which is a primitive and defaults to
     * 0.
     */
    public Double credit;

    public ArrayList<ReceiptItem> items;

    public Receipt()
    {
    }

    public Receipt(Object transactionId, String cardType, String lastDigits, PaymentType paymentType, ReceiptType receiptType, String fullDescription, double sum, Double credit, ArrayList<ReceiptItem> items)
    {
        this.transactionId = transactionId;
        this.cardType = cardType;
        this.lastDigits = lastDigits;
        this.paymentType = paymentType;
        this.receiptType = receiptType;
        this.fullDescription = fullDescription;
        this.sum = sum;
        this.credit = credit;
        this.items = items;
    }
}
