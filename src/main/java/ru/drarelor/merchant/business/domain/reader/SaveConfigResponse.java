/*
 * Response to a configuration save: the ResponseBase fields plus a config string, which Jackson
 * maps under its field name because it has no @JsonProperty.
 */
package ru.drarelor.merchant.business.domain.reader;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SaveConfigResponse extends ResponseBase {
    public SaveConfigResponse() {
    }

    public String config;
}
