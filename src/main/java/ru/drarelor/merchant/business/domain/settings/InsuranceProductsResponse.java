package ru.drarelor.merchant.business.domain.settings;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Answer to the insurance products request; only its status and result are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceProductsResponse extends ResponseBase {
}
