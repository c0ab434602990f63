package ru.drarelor.merchant.business.domain.report;

import java.util.Date;

/**
 * Closes the device's open shift at dateTime; the same form as a report request.
 */
public class CloseShiftRequest extends ReportRequest {

    /**
     * Adds no fields, so its form is exactly ReportRequest's.
     */
    public CloseShiftRequest(String device, String deviceHash, Date dateTime) {
        super(device, deviceHash, dateTime);
    }
}
