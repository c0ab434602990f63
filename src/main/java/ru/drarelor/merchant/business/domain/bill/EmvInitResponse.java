package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The command the reader runs next; null when the server did not start the transaction.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EmvInitResponse extends ResponseBase {

    /**
     * Check for null before handing this to the reader. Null means the transaction did not start.
     */
    @JsonProperty("Command")
    public String command;
}
