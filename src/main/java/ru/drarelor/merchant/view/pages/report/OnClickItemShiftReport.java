package ru.drarelor.merchant.view.pages.report;

import java.util.Date;

/**
 * Told which shift was tapped in the shift history, by a date inside that shift.
 */
public interface OnClickItemShiftReport {

    /**
     * ShiftReportAdapter passes the shift's start date-time here.
     */
    void onClick(Date date);
}
