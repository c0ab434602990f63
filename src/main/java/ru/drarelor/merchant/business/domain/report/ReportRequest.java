package ru.drarelor.merchant.business.domain.report;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for the X or Z report of the shift that holds dateTime; form-posted.
 */
public class ReportRequest extends RequestBase {
    public Date dateTime;

    public ReportRequest(String device, String deviceHash, Date dateTime) {
        super(device, deviceHash);
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        // A null dateTime leaves the parameter out. Otherwise DateSerializer gives its text form.
        return super.toString() + ((dateTime != null) ? "&dateTime=" + DateSerializer.serialize(dateTime) : "");
    }
}
