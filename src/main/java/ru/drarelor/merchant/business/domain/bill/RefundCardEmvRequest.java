/*
 * Builds the form body for a chip card refund: toString appends the EMV data, reader, key versions
 * and reader type to the refund form that RefundRequest and CashRefundRequest build.
 */
package ru.drarelor.merchant.business.domain.bill;

/**
 * Refund onto a chip card: the reader's EMV data and key versions go with the refund.
 */
public class RefundCardEmvRequest extends RefundRequest {
    public String emvData;
    public String reader;
    public String aesKeyVersion;
    public String rsaKeyVersion;
    public Integer readerType;

    public RefundCardEmvRequest(String paymentId, String device, String deviceHash, Double amount, String reason, String emvData, String reader, String aesKeyVersion, String rsaKeyVersion, Integer readerType) {
        super(paymentId, device, deviceHash, amount, reason);
        this.emvData = emvData;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.rsaKeyVersion = rsaKeyVersion;
        this.readerType = readerType;
    }

    @Override
    public String toString() {
        // Unlike the payment requests, emvData and reader are appended here without encode.
        // emvData is always written; the other four pairs, including the boxed readerType, are
        // written only when non-null.
        return super.toString()
                + "&emvData=" + emvData
                + ((reader != null) ? ("&reader=" + reader) : "")
                + ((aesKeyVersion != null) ? ("&aesKeyVersion=" + aesKeyVersion) : "")
                + ((rsaKeyVersion != null) ? ("&rsaKeyVersion=" + rsaKeyVersion) : "")
                + ((readerType != null) ? ("&readerType=" + readerType) : "");
    }
}
