/*
 * Builds the form body for a stripe refund: the track, reader, AES key version and reader type are
 * appended after the refund form from RefundRequest.
 */
package ru.drarelor.merchant.business.domain.bill;

/**
 * Refund onto the card read again from the magnetic stripe.
 */
public class RefundCardRequest extends RefundRequest {
    public String track;
    public String reader;
    public String aesKeyVersion;
    public Integer readerType;

    public RefundCardRequest(String paymentId, String device, String deviceHash, Double amount, String reason, String track, String reader, String aesKeyVersion, Integer readerType) {
        super(paymentId, device, deviceHash, amount, reason);
        this.track = track;
        this.reader = reader;
        this.aesKeyVersion = aesKeyVersion;
        this.readerType = readerType;
    }

    @Override
    public String toString() {
        // track is always written, unencoded. reader, aesKeyVersion and readerType drop out when
        // null, and unlike the chip refund no RSA key version is sent.
        return super.toString()
                + "&track=" + track
                + ((reader != null) ? ("&reader=" + reader) : "")
                + ((aesKeyVersion != null) ? ("&aesKeyVersion=" + aesKeyVersion) : "")
                + ((readerType != null) ? ("&readerType=" + readerType) : "");
    }
}
