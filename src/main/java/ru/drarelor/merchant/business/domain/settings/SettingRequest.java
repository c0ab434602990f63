package ru.drarelor.merchant.business.domain.settings;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for a merchant's remote settings (application features) or insurance products.
 */
public class SettingRequest extends RequestBase {
    public String merchant;

    public SettingRequest(String merchantId, String device, String deviceHash) {
        super(device, deviceHash);
        this.merchant = merchantId;
    }

    @Override
    public String toString() {
        // A null merchant drops the parameter altogether.
        return super.toString() + (merchant != null ? "&merchant=" + merchant : "");
    }
}
