package ru.drarelor.merchant.business.domain.bill;

import java.net.URLEncoder;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Refund of a card payment, whole or partial; rrn is given only by external (api3) callers.
 */
public class RefundRequest extends RequestBase {
    public String payment;
    public Double amount;
    public String reason;
    public String rrn;

    public RefundRequest(Integer paymentId, String device, String deviceHash, String reason, String rrn, Double amount) {
        this(String.valueOf(paymentId), device, deviceHash, amount, reason);
        this.rrn = rrn;
    }

    public RefundRequest(String paymentId, String device, String deviceHash, Double amount, String reason) {
        super(device, deviceHash);
        this.payment = paymentId;
        this.amount = amount;
        this.reason = reason;
    }

    @Override
    public String toString() {
        String encodeReason = "";
        try {
            encodeReason = URLEncoder.encode(reason, "UTF-8");
        } catch (Exception e) {
            Logger.log(e.getLocalizedMessage());
        }
        return super.toString()
                + "&payment=" + payment
                + ((rrn != null && rrn.length() > 0) ? ("&rrn=" + rrn) : "")
                + ((amount != null) ? "&amount=" + DecimalSerializer.serialize(amount) : "")
                + "&reason=" + encodeReason;
    }
}
