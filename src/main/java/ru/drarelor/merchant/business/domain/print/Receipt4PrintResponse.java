/*
 * Response shape for the receipt-creation calls: the server's "Model" object is read into
 * receipt4Print, unknown properties are ignored, and the result status is held by ResponseBase.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Receipt4PrintResponse extends ResponseBase {
	
	@JsonProperty(value = "Model")
	public Receipt4Print receipt4Print;

}
