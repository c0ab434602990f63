/*
 * Holds what a reader reported at registration and renders it as form parameters, in a fixed
 * order, after the base device parameters. The constructor copies each argument into the field of
 * the same meaning.
 */
package ru.drarelor.merchant.business.domain.reader;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Registers a DRD50 reader: the key versions and the encrypted AES key it reported, form-posted.
 */
public class RegisterRequest extends RequestBase {

    public String aesEmvKeyVersion;
    public String aesKekKeyVersion;
    public String aesMsKeyVersion;
    public String encryptedAesKeyValue;
    public String reader;
    public String rsaKeyVersion;
    public String serialNumber;

    /**
     * The arguments come in the same order as the fields and the form parameters. Swapping two
     * String arguments still compiles but puts the values under the wrong names.
     */
    public RegisterRequest(String device, String deviceHash, String aesEmvKeyVersion, String aesKekKeyVersion,
                           String aesMsKeyVersion, String encryptedAesKeyValue, String reader,
                           String rsaKeyVersion, String serialNumber) {
        super(device, deviceHash);
        this.aesEmvKeyVersion = aesEmvKeyVersion;
        this.aesKekKeyVersion = aesKekKeyVersion;
        this.aesMsKeyVersion = aesMsKeyVersion;
        this.encryptedAesKeyValue = encryptedAesKeyValue;
        this.reader = reader;
        this.rsaKeyVersion = rsaKeyVersion;
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        // Each field is appended as it stands, without encode. A null value becomes the text null.
        return super.toString() +
                "&aesEmvKeyVersion=" + aesEmvKeyVersion +
                "&aesKekKeyVersion=" + aesKekKeyVersion +
                "&aesMsKeyVersion=" + aesMsKeyVersion +
                "&encryptedAesKeyValue=" + encryptedAesKeyValue +
                "&reader=" + reader +
                "&rsaKeyVersion=" + rsaKeyVersion +
                "&serialNumber=" + serialNumber;
    }
}
