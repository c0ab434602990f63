package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The OFD section (status and cash register id) arrives under "Model".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class OFDRegStatusResponse extends ResponseBase {
    /**
     * ofd stays null when the body has no "Model" key.
     */
    @JsonProperty("Model")
    public OFD ofd;
}
