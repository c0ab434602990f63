/*
 * Shift history answer, read from a JSON array under Model.
 */
package ru.drarelor.merchant.business.domain.report;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ShiftReportsResponse extends ResponseBase {

    /**
     * Shifts in the order of the JSON array; null when Model is missing.
     */
    @JsonProperty("Model")
    public ArrayList<Shift> shifts;
}
