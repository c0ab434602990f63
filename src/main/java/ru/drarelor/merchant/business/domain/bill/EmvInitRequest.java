/*
 * Builds the form body that opens a chip transaction. Amount, description, transaction number and
 * date always follow RequestBase's credentials. The reader and the AES and RSA key versions are
 * added only when non-null, and only the reader of these three is URL-encoded.
 */
package ru.drarelor.merchant.business.domain.bill;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Starts a chip transaction: the server answers with the first command for the reader.
 */
public class EmvInitRequest extends RequestBase {
    public double amount;
    public String description;
    public int transactionNumber;
    public Date dateTime;
    public String reader;
    public String aesKeyVersion;
    public String rsaKeyVersion;

    public EmvInitRequest(String device, String deviceHash, double amount, String description, int transactionNumber, Date dateTime, String reader, String aesKeyVersion, String rsaKeyVersion) {
        super(device, deviceHash);
        this.amount = amount;
        this.description = description;
        this.transactionNumber = transactionNumber;
        this.dateTime = dateTime;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
    }

    @Override
    public String toString() {
        // The date is formatted by DateSerializer and then passed through encode, whereas
        // PayCashRequest appends its formatted date raw. Amount goes through DecimalSerializer,
        // and transactionNumber is written as a plain int.
        return super.toString()
                + "&amount=" + DecimalSerializer.serialize(amount)
                + "&description=" + encode(description)
                + "&transactionNumber=" + transactionNumber
                + "&dateTime=" + encode(DateSerializer.serialize(dateTime))
                + ((reader != null) ? "&reader=" + encode(reader) : "")
                + ((aesKeyVersion != null) ? "&aesKeyVersion=" + aesKeyVersion : "")
                + ((rsaKeyVersion != null) ? "&rsaKeyVersion=" + rsaKeyVersion : "");
    }
}
