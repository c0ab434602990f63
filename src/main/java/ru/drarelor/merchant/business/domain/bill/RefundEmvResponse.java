package ru.drarelor.merchant.business.domain.bill;

/**
 * Answer to a chip card refund; the reader is handed refundModel.emvData.
 */
public class RefundEmvResponse extends RefundResponse {
}
