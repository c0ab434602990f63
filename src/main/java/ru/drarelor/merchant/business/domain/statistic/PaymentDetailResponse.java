/*
 * Maps the answer to a payment detail request; unknown JSON fields are ignored and the "Model"
 * object becomes a PaymentDetail.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * One payment's details, under "Model".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PaymentDetailResponse extends ResponseBase {
    /**
     * Null when the answer has no "Model"; NON_NULL then omits it on serialization.
     */
    @JsonProperty("Model")
    public PaymentDetail paymentDetail;
}
