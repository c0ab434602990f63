/*
 * Jackson binding that pairs a cash register id with its OFD registration status; unknown
 * properties are ignored, and a null status is left out when written.
 */
package ru.drarelor.merchant.business.domain.secure;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ofd.OFDStatus;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class OFD {
	@JsonProperty("CashRegisterId")
	public int cashRegisterId;

	@JsonProperty("OFDRegistration")
	public OFDStatus status;
}
