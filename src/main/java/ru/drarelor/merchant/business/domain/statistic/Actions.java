package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * What the server allows for an operation: sending its receipt, refunding it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Actions {
    /**
     * These are primitives, so a missing key reads as false and NON_NULL never drops them.
     */
    @JsonProperty("ActionReceipt")
    public boolean actionReceipt;

    @JsonProperty("ActionRefund")
    public boolean actionRefund;
}
