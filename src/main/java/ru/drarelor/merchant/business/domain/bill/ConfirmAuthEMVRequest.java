/*
 * Builds the form body for the final EMV step. The constructor stores the payment id, the card's
 * EMV data, the reader details and the transaction result, and toString appends them after
 * RequestBase's credentials. readerType is a primitive, so it is always written.
 */
package ru.drarelor.merchant.business.domain.bill;

import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.TransactionResult;

/**
 * Sends the card's final EMV answer for an authorised payment; the transaction result, when
 * known, tells the server whether the card approved or declined it.
 */
public class ConfirmAuthEMVRequest extends RequestBase {
    public String payment;
    public String emvData;
    public String reader;
    public String aesKeyVersion;
    public String rsaKeyVersion;
    public int readerType;
    public TransactionResult transactionResult;

    public ConfirmAuthEMVRequest(String device, String deviceHash, String payment, String emvData, String reader, String aesKeyVersion, String rsaKeyVersion, int readerType, TransactionResult transactionResult) {
        super(device, deviceHash);
        this.payment = payment;
        this.emvData = emvData;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
        this.readerType = readerType;
        this.transactionResult = transactionResult;
    }

    @Override
    public String toString() {
        // payment is appended as is, without encode, while emvData and reader are URL-encoded. The
        // transaction result is sent by its enum name, for example APPROVED, and its pair is left
        // out when it is null.
        return super.toString()
                + "&payment=" + payment
                + "&emvData=" + encode(emvData)
                + ((reader != null) ? "&reader=" + encode(reader) : "")
                + ((aesKeyVersion != null) ? "&aesKeyVersion=" + aesKeyVersion : "")
                + ((rsaKeyVersion != null) ? "&rsaKeyVersion=" + rsaKeyVersion : "")
                + "&readerType=" + readerType
                + ((transactionResult != null) ? "&transactionResult=" + transactionResult.name() : "");
    }
}
