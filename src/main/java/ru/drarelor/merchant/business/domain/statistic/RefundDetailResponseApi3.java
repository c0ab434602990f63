package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Refund details as the external (API3) address answers them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundDetailResponseApi3 extends RefundDetailResponseBase {
}
