/*
 * Request body asking the server to build a printable receipt, either for an existing payment or
 * for a cash deposit, depending on which constructor is used. Null fields are left out of the
 * JSON, so the unused payment or deposit field is not written. toString renders a form-style query
 * string.
 */
package ru.drarelor.merchant.business.domain.print;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.RequestBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Receipt4PrintRequest extends RequestBase {
	
	@JsonProperty
    public String payment;

	@JsonProperty
    public String device;

	@JsonProperty
    public String deviceHash;

	@JsonProperty
    private Double deposit; 	

	@JsonProperty
	public ReceiptItem[] items;

	/**
	 * Receipt type id (ReceiptType.value()) of the form-posted request for a payment's receipt.
	 */
	@JsonProperty
	public Integer type;

    public Receipt4PrintRequest(String payment, String device, String deviceHash) {
        this.payment = payment;
		this.device = device;
        this.deviceHash = deviceHash;
	}
    public Receipt4PrintRequest(String device, String deviceHash, Double deposit) {
        this.device = device;
        this.deviceHash = deviceHash;
        this.deposit = deposit;
    }

    /**
     * type is an Integer, so the other constructors leave it null, and it is then skipped in both
     * the JSON and toString.
     */
    public Receipt4PrintRequest(String payment, String device, String deviceHash, int type) {
        this(payment, device, deviceHash);
        this.type = type;
    }

    @Override
    public String toString() {
        // appVersion comes from RequestBase; deposit and items never appear here. For example,
        // payment "p1" with type 2 ends in "&payment=p1&type=2".
        return "appVersion=" + appVersion
                + "&device=" + device
                + "&deviceHash=" + deviceHash
                + ((payment != null) ? "&payment=" + payment : "")
                + ((type != null) ? "&type=" + type : "");
    }
	
}
