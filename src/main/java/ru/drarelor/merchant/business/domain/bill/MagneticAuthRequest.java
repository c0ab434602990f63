/*
 * Extends the swipe authorisation form with the reader's encrypted stripe data: toString takes
 * AuthRequest's whole form and appends two more pairs.
 */
package ru.drarelor.merchant.business.domain.bill;

/**
 * Authorisation by a reader's encrypted magnetic stripe data and the version of its key.
 */
public class MagneticAuthRequest extends AuthRequest {
    public String aesMsKeyVersion;
    public String msTrackData;

    public MagneticAuthRequest(String device, String deviceHash, String track2, double amount, String description, Double lat, Double lng, int readerType, String aesMsKeyVersion, String msTrackData, Integer valueAddedTaxRate) {
        super(device, deviceHash, track2, amount, description, lat, lng, readerType, valueAddedTaxRate);
        this.aesMsKeyVersion = aesMsKeyVersion;
        this.msTrackData = msTrackData;
    }

    @Override
    public String toString() {
        // The key version is left out when null. msTrackData is always sent, URL-encoded, so a
        // null value becomes empty.
        return super.toString()
                + ((aesMsKeyVersion != null) ? "&aesMsKeyVersion=" + aesMsKeyVersion : "")
                + "&msTrackData=" + encode(msTrackData);
    }
}
