package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Upload of stored signatures; errorSendCount counts the ones that failed on the device.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UploadSignResponse extends ResponseBase {

    /**
     * A primitive int is never null, so NON_NULL always writes it.
     */
    public int errorSendCount;
}
