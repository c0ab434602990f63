/*
 * Holds the reader command the server returns once an application is chosen. Unknown fields are
 * skipped.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The command that selects the chosen application on the reader.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SelectAppResponse extends ResponseBase {

    /**
     * Null when the answer has no Command field.
     */
    @JsonProperty("Command")
    public String command;
}
