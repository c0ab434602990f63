/*
 * Query-string request that uploads a reader configuration for a device brand and model. Device
 * and device hash go to RequestBase, and toString appends this class's parameters to the base
 * string.
 */
package ru.drarelor.merchant.business.domain.reader;

import ru.drarelor.merchant.business.domain.RequestBase;

public class SaveConfigRequest extends RequestBase {

    public int readerType;
    public String deviceBrand;
    public String deviceModel;
    public String configuration;

    public SaveConfigRequest(String device, String deviceHash, int readerType, String deviceBrand, String deviceModel, String configuration) {
        super(device,deviceHash);
        this.readerType = readerType;
        this.deviceBrand = deviceBrand;
        this.deviceModel = deviceModel;
        this.configuration = configuration;
    }

    /**
     * The text values are URL-encoded, so a configuration may hold '&', '=' or '+'.
     */
    @Override
    public String toString() {
        // Each appended pair starts with '&', so super.toString() must come first; readerType is
        // numeric and needs no encoding.
        return super.toString() +
                "&readerType=" + readerType +
                "&deviceBrand=" + encode(deviceBrand) +
                "&deviceModel=" + encode(deviceModel) +
                "&configuration=" + encode(configuration);
    }
}
