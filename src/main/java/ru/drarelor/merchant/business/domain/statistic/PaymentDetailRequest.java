/*
 * Builds the query for one payment's detail, either by payment id alone or with transaction and
 * amount too. toString adds each of the three parameters only when it is not null.
 */
package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for one payment, by its id or by transaction number and amount; null values are not sent.
 */
public class PaymentDetailRequest extends RequestBase {
    public String payment;
    public String transaction;
    public Double amount;

    public PaymentDetailRequest(String device, String deviceHash, String payment) {
        super(device, deviceHash);
        this.payment = payment;
    }

    /**
     * Chains to the short constructor, so the payment id may be passed as null when the payment is
     * looked up by transaction and amount.
     */
    public PaymentDetailRequest(String device, String deviceHash, String payment, String transaction, Double amount) {
        this(device, deviceHash, payment);
        this.transaction = transaction;
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Example: payment null, transaction "T1" and amount 10.5 append "&transaction=T1&amount="
        // followed by DecimalSerializer's text for 10.5.
        return super.toString()
                + ((payment != null) ? "&payment=" + payment : "")
                + ((transaction != null) ? "&transaction=" + transaction : "")
                + ((amount != null) ? "&amount=" + DecimalSerializer.serialize(amount) : "");
    }
}
