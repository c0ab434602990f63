package ru.drarelor.merchant.business.domain.secure;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Activation with the contract number (account) and the code sent by SMS; the device is not
 * known yet, so no device or hash is sent.
 */
public class ActivationRequest extends RequestBase {
    public Integer account;
    public int activationCode;
    public String imei;
    public String deviceModel;
    public String version;
    public String deviceId;

    /**
     * Uses RequestBase's no-argument constructor.
     */
    public ActivationRequest(Integer account, int activationCode, String imei, String deviceModel, String version, String deviceId) {
        this.account = account;
        this.activationCode = activationCode;
        this.imei = imei;
        this.deviceModel = deviceModel;
        this.version = version;
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Text fields go through encode(). account and activationCode are appended as they are,
        // and a null account becomes the text "null".
        return super.toString()
                + "&account=" + account
                + "&activationCode=" + activationCode
                + "&imei=" + encode(imei)
                + "&deviceModel=" + encode(deviceModel)
                + "&version=" + encode(version)
                + "&deviceId=" + encode(deviceId);
    }
}
