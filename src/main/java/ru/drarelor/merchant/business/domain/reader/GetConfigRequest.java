package ru.drarelor.merchant.business.domain.reader;

import ru.drarelor.merchant.business.domain.RequestBase;

public class GetConfigRequest extends RequestBase {

    public int readerType;
    public String deviceBrand;
    public String deviceModel;

    /**
     * device and deviceHash go to RequestBase; readerType is expected to hold a ReaderType id.
     */
    public GetConfigRequest(String device, String deviceHash, int readerType, String deviceBrand, String deviceModel) {
        super(device, deviceHash);
        this.readerType = readerType;
        this.deviceBrand = deviceBrand;
        this.deviceModel = deviceModel;
    }

    /**
     * Appends the query parameters to the base string, the brand and model URL-encoded.
     */
    @Override
    public String toString() {
        return super.toString() +
                "&readerType=" + readerType +
                "&deviceBrand=" + encode(deviceBrand) +
                "&deviceModel=" + encode(deviceModel);
    }
}
