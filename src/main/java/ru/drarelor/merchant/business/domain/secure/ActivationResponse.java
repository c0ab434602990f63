package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The activated account, with the device id and hash, arrives under "Model".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ActivationResponse extends ResponseBase {
    /**
     * model stays null when the body has no "Model" key.
     */
    @JsonProperty("Model")
    public Account model;
}
