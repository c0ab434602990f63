package ru.drarelor.merchant.business.domain.report;

/**
 * The closed shift's report comes back under "Model", as for a Z report.
 */
public class CloseShiftResponse extends ReportResponse {
}
