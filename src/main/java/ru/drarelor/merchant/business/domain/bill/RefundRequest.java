package ru.drarelor.merchant.business.domain.bill;

/**
 * Refund of a card payment, whole or partial; rrn is given only by external (api3) callers. The
 * form is CashRefundRequest's, without a device time.
 */
public class RefundRequest extends CashRefundRequest {

    public RefundRequest(Integer paymentId, String device, String deviceHash, String reason, String rrn, Double amount) {
        super(paymentId, device, deviceHash, null, amount, reason, rrn, "");
    }

    public RefundRequest(String paymentId, String device, String deviceHash, Double amount, String reason) {
        // paymentId must be numeric. A null or non-numeric id throws NumberFormatException.
        this(Integer.valueOf(paymentId), device, deviceHash, reason, null, amount);
    }
}
