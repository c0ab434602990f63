package ru.drarelor.merchant.business.domain.secure;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for the cash register's OFD registration status of a merchant's device.
 */
public class OFDRegStatusRequest extends RequestBase {
    public String merchant;

    /**
     * mId is stored as merchant and may be null.
     */
    public OFDRegStatusRequest(String mId, String device, String deviceHash) {
        super(device, deviceHash);
        this.merchant = mId;
    }

    @Override
    public String toString() {
        // A null merchant leaves the parameter out entirely.
        return super.toString() + (merchant != null ? "&merchant=" + merchant : "");
    }
}
