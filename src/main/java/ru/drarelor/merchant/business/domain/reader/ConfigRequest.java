/*
 * Carries the reader id, the key versions and the chunk size as form parameters after the base
 * device parameters.
 */
package ru.drarelor.merchant.business.domain.reader;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for a registered DRD50 reader's configuration, cut in chunks of chunkSize, form-posted.
 */
public class ConfigRequest extends RequestBase {

    public String aesEmvKeyVersion;
    public String reader;
    public String rsaKeyVersion;
    /**
     * The chunk size is held as a string and goes into the form exactly as given.
     */
    public String chunkSize;

    public ConfigRequest(String device, String deviceHash, String aesEmvKeyVersion, String reader,
                         String rsaKeyVersion, String chunkSize) {
        super(device, deviceHash);
        this.aesEmvKeyVersion = aesEmvKeyVersion;
        this.reader = reader;
        this.rsaKeyVersion = rsaKeyVersion;
        this.chunkSize = chunkSize;
    }

    @Override
    public String toString() {
        // Values are appended without encode, and a null field appears as the text null.
        return super.toString() +
                "&aesEmvKeyVersion=" + aesEmvKeyVersion +
                "&reader=" + reader +
                "&rsaKeyVersion=" + rsaKeyVersion +
                "&chunkSize=" + chunkSize;
    }
}
