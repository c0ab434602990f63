/*
 * Builds the form body that passes the reader's answer on: toString appends the command and the
 * optional reader and key versions to RequestBase's credentials.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Passes the reader's answer to the server, which reads the card's application list from it.
 */
public class AppListRequest extends RequestBase {
    public String command;
    public String reader;
    public String aesKeyVersion;
    public String rsaKeyVersion;

    public AppListRequest(String device, String deviceHash, String command, String reader, String aesKeyVersion, String rsaKeyVersion) {
        super(device, deviceHash);
        this.command = command;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
    }

    @Override
    public String toString() {
        // A null command still sends an empty command pair, because encode maps null to an empty
        // string. Null reader or key versions drop their pairs, and the key versions are appended
        // without encode.
        return super.toString()
                + "&command=" + encode(command)
                + ((reader != null) ? "&reader=" + encode(reader) : "")
                + ((aesKeyVersion != null) ? "&aesKeyVersion=" + aesKeyVersion : "")
                + ((rsaKeyVersion != null) ? "&rsaKeyVersion=" + rsaKeyVersion : "");
    }
}
