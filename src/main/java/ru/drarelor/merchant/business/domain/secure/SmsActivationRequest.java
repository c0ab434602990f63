package ru.drarelor.merchant.business.domain.secure;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for an activation SMS: an individual gives a wallet number, a company a payment code;
 * the one left null is not sent.
 */
public class SmsActivationRequest extends RequestBase {
    public String phone;
    public String wallet;
    public String payCode;

    public SmsActivationRequest(String phone, String wallet, String payCode) {
        this.phone = phone;
        this.wallet = wallet;
        this.payCode = payCode;
    }

    @Override
    public String toString() {
        // phone is always appended, encoded. wallet and payCode are appended only when non-null,
        // so a request carrying both sends both.
        return super.toString()
                + "&phone=" + encode(phone)
                + (wallet != null ? "&wallet=" + encode(wallet) : "")
                + (payCode != null ? "&payCode=" + encode(payCode) : "");
    }
}
