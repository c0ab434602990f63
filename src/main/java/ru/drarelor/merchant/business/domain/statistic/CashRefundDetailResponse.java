package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A cash refund's details, from the server or the local store.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CashRefundDetailResponse extends RefundDetailResponseBase {
}
