package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for one refund, card or cash, by its id.
 */
public class RefundDetailRequest extends RequestBase {
    public String refund;

    public RefundDetailRequest(String device, String deviceHash, String refund) {
        super(device, deviceHash);
        this.refund = refund;
    }

    @Override
    public String toString() {
        // Always appended, so a null id goes out as the text "null".
        return super.toString() + "&refund=" + refund;
    }
}
