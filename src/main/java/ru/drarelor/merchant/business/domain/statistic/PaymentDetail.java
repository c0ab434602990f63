/*
 * Payment extended with the details of a single payment, such as receipt text, auth code, fee,
 * payout and status, bound by Jackson under the shown property names.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PaymentDetail extends Payment {

	@JsonProperty("ReceiptText")
	public ReceiptTextApi3 ReceiptText;

	@JsonProperty("AuthCode")
	public String authCode;

	@JsonProperty("Fee")
	public double fee;

	@JsonProperty("Payout")
	public double payout;

	@JsonProperty("Status")
	public String status;

	@JsonProperty("Reason")
	public String reason;

	@JsonProperty("CustomerAddress")
	public String customerAddress;

	@JsonProperty("MaskedCardNumber")
	public String CardNumber;

	@JsonProperty("IMEI")
	public String IMEI;

	@JsonProperty("Slip")
	public String Slip;

	@Override
	public String toString() {
		return "{id=" + id + ",desc=" + description + ",amount=" + amount + ",dateTime=" + dateTime + "}";
	}
}
