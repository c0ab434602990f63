/*
 * Response whose Model object holds the terminal receipt; unknown JSON keys are ignored.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TerminalReceipt4PrintResponse extends ResponseBase {

    /**
     * Null when the JSON has no Model.
     */
    @JsonProperty("Model")
    public TerminalReceipt4Print terminalReceipt4Print;
}
