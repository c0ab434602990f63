package ru.drarelor.merchant.business.domain.statistic;

/**
 * Asks for one cash payment by its id.
 */
public class CashDetailRequest extends PaymentDetailRequest {

    /**
     * Takes the same query as a card payment; only the type differs.
     */
    public CashDetailRequest(String device, String deviceHash, String payment) {
        super(device, deviceHash, payment);
    }
}
