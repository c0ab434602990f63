package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Payment details as the external (API3) address answers them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentDetailResponseApi3 extends PaymentDetailResponse {
}
