/*
 * Builds the request that voids a payment and renders it as form parameters after the base
 * request's string; each optional field is left out when it is null or empty.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Cancels a payment by id; the API3 form also sends the transaction's RRN and amount.
 */
public class VoidRequest extends RequestBase {
    public String payment;
    public String rrn;
    public Double amount;

    /**
     * Short form: rrn and amount stay null, so toString adds only the payment.
     */
    public VoidRequest(String payment, String device, String deviceHash) {
        super(device, deviceHash);
        this.payment = payment;
    }

    /**
     * A null payment becomes a null string and is then left out of toString. The primitive amount
     * is boxed, so this form always sends an amount.
     */
    public VoidRequest(Integer payment, String device, String deviceHash, String rrn, double amount) {
        this(payment != null ? String.valueOf(payment) : null, device, deviceHash);
        this.rrn = rrn;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return super.toString()
                + ((payment != null) ? "&payment=" + payment : "")
                + ((rrn != null && rrn.length() > 0) ? "&rrn=" + rrn : "")
                + ((amount != null) ? "&amount=" + DecimalSerializer.serialize(amount) : "");
    }
}
