package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * One refund's details, under "Model"; the subclasses tell the kind and the address apart.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class RefundDetailResponseBase extends ResponseBase {
    /**
     * Shared by card, cash and API3 refunds. Null when the answer has no "Model".
     */
    @JsonProperty("Model")
    public RefundBack refundModel;
}
