/*
 * Maps the answer to a chargeback detail request; Jackson fills the "Model" object into a
 * RefundBack and drops any fields it does not know.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * One chargeback's details, under "Model".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ChargebackDetailResponse extends ResponseBase {
    /**
     * With NON_NULL on the class, a null back is left out when the response is serialized again.
     */
    @JsonProperty("Model")
    public RefundBack back;
}
