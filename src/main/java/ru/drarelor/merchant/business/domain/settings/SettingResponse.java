package ru.drarelor.merchant.business.domain.settings;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import java.util.List;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The settings rows built on the device (not sent), or the remote settings that the server sends
 * under "Model".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SettingResponse extends ResponseBase {
    /**
     * Filled on the device, so JSON never reads or writes it.
     */
    @JsonIgnore
    public List<Setting> settings;

    /**
     * Null when the server sends no "Model".
     */
    @JsonProperty("Model")
    public RemoteSettings remoteSettings;
}
