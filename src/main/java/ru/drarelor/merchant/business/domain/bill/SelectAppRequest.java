/*
 * Builds the form body for choosing a card application: index always follows RequestBase's
 * credentials, and the reader and key versions are added only when set.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * The index of the card application the user chose.
 */
public class SelectAppRequest extends RequestBase {
    public int index;
    public String reader;
    public String aesKeyVersion;
    public String rsaKeyVersion;

    public SelectAppRequest(String device, String deviceHash, int index, String reader, String aesKeyVersion, String rsaKeyVersion) {
        super(device, deviceHash);
        this.index = index;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
    }

    @Override
    public String toString() {
        // The index is sent as the int given, with no range check here. Only the reader is
        // URL-encoded; the key versions are appended as is.
        return super.toString()
                + "&index=" + index
                + ((reader != null) ? "&reader=" + encode(reader) : "")
                + ((aesKeyVersion != null) ? "&aesKeyVersion=" + aesKeyVersion : "")
                + ((rsaKeyVersion != null) ? "&rsaKeyVersion=" + rsaKeyVersion : "");
    }
}
