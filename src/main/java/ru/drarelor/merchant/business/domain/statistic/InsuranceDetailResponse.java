package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Answer to an installment payment's detail request; only its result is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceDetailResponse extends ResponseBase {
}
