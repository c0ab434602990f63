/*
 * Builds the query for a history list between two dates. Both dates are always formatted by
 * DateSerializer, and status is added only when it is set.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.util.Date;

import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for one history list over a period; status is sent only when set.
 */
public class StatisticRequest extends RequestBase {
    public Date startDate;
    public Date endDate;
    /**
     * No constructor takes it; assign it after construction, or leave it null to send no status
     * filter.
     */
    public Integer status;

    public StatisticRequest(String device, String deviceHash, Date startDate, Date endDate) {
        super(device, deviceHash);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        // The parameter order is fixed: base fields, startDate, endDate, then the optional status.
        return super.toString()
                + "&startDate=" + DateSerializer.serialize(startDate)
                + "&endDate=" + DateSerializer.serialize(endDate)
                + ((status != null) ? "&status=" + status : "");
    }
}
