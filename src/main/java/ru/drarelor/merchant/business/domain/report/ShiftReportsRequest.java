package ru.drarelor.merchant.business.domain.report;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for the device's shift history; form-posted with the device credentials only.
 */
public class ShiftReportsRequest extends RequestBase {

    /**
     * Sends no parameters beyond those RequestBase builds from the credentials.
     */
    public ShiftReportsRequest(String device, String deviceHash) {
        super(device, deviceHash);
    }
}
