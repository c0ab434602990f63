package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A card refund's details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundDetailResponse extends RefundDetailResponseBase {
}
