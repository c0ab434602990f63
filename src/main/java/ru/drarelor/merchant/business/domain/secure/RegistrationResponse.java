package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Only the status and result of a registration are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegistrationResponse extends ResponseBase {
}
