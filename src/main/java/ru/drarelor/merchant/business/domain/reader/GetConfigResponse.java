/*
 * Response to a configuration fetch: the ResponseBase fields plus the configuration, read from the
 * Model property into a Config whose Configuration string holds the actual value.
 */
package ru.drarelor.merchant.business.domain.reader;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetConfigResponse extends ResponseBase {

    @JsonProperty("Model")
    public Config configuration;

    public GetConfigResponse() {
    }
}
