/*
 * Builds the form body for the card lookup. track2 and readerType always follow RequestBase's
 * credentials; the reader and AES key version are added only when set.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks the server which card a swiped (encrypted) track belongs to, before the payment.
 */
public class ConfirmCardRequest extends RequestBase {
    public String track2;
    public int readerType;
    public String reader;
    public String aesKeyVersion;

    public ConfirmCardRequest(String device, String deviceHash, String track2, int readerType, String reader, String aesKeyVersion) {
        super(device, deviceHash);
        this.track2 = track2;
        this.readerType = readerType;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
    }

    @Override
    public String toString() {
        // track2 and reader are URL-encoded, so a null track2 is sent as an empty value;
        // aesKeyVersion is appended as is.
        return super.toString()
                + "&track2=" + encode(track2)
                + "&readerType=" + readerType
                + ((reader != null) ? "&reader=" + encode(reader) : "")
                + ((aesKeyVersion != null) ? "&aesKeyVersion=" + aesKeyVersion : "");
    }
}
