/*
 * Wrapper that Jackson fills from a JSON object's Configuration string; unknown properties are
 * ignored, and a null value is omitted on output.
 */
package ru.drarelor.merchant.business.domain.reader;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Config {
    public Config() {
    }

    @JsonProperty("Configuration")
    public String value;
}
