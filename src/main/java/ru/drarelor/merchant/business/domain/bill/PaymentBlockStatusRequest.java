package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks whether card and cash payments of a merchant are blocked.
 */
public class PaymentBlockStatusRequest extends RequestBase {
    public String merchant;

    public PaymentBlockStatusRequest(String merchant, String device, String deviceHash) {
        super(device, deviceHash);
        this.merchant = merchant;
    }

    @Override
    public String toString() {
        // merchant is always sent and encoded. A null merchant gives an empty value.
        return super.toString() + "&merchant=" + encode(merchant);
    }
}
