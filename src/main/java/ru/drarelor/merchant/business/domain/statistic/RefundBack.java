/*
 * Refund or chargeback record built on Payment, adding fee, payout, reasons and the original
 * payment's id and amount; that id is read as a string here.
 */
package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.FiscalizationType;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RefundBack extends Payment {
	@JsonProperty("Fee")
	public double fee;

	@JsonProperty("Payout")
	public double payout;

	@JsonProperty("RefundReason")
	public String refundReason;

	@JsonProperty("ChargebackReason")
	public String chargebackReason;

	@JsonProperty("Fiscalization")
	public FiscalizationType fiscalization;

	@JsonProperty("CustomerAddress")
	public String customerAddress;

	@JsonProperty("PaymentId")
	public String paymentId;

	/**
	 * Primitive, so a missing PaymentAmount reads as 0.0 rather than null.
	 */
	@JsonProperty("PaymentAmount")
	public double paymentAmount;
}
