/*
 * Payment record from the statistics API, read by Jackson. The description can hold JSON; getOrder
 * and getOrderShop parse it on first call into an Order or OrderShop and cache the result in a
 * private field, so later calls return the same object.
 */
package ru.drarelor.merchant.business.domain.statistic;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.business.domain.order.Order;
import ru.drarelor.merchant.business.domain.order.OrderShop;
import ru.drarelor.merchant.common.logger.Logger;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Payment {

	@JsonProperty("Id")
	public Integer id;

	@JsonProperty("DateTimeU")
	@JsonDeserialize(using = DateDeserializer.class)
	public Date dateTime;

	@JsonProperty("Amount")
	public double amount;

	@JsonProperty("Actions")
	public Actions actions;

	@JsonProperty("CardType")
	public CardType cardType;

	@JsonProperty("TransactionType")
	public Integer transactionType;

	@JsonProperty("MaskedCardNumber")
	public String maskedCardNumber;

	@JsonProperty("Description")
	public String description;

	@JsonProperty("Fiscalization")
	public FiscalizationType fiscalization;

	/**
	 * Primitive, so an absent PaymentStatus reads as 0.
	 */
	@JsonProperty("PaymentStatus")
	public int paymentStatus;

	@JsonProperty("Alert")
	public boolean alert;

	public boolean isEmergency;

	private Order order;

	private OrderShop orderShop;

	public Order getOrder() {
		if (this.order != null) {
			return order;
		}

		// A null description, or one that fails to parse, yields null; failure is only logged and
		// nothing is cached, so the next call parses again.
		if (description != null) {
			// If description starts with "TEST ", those four letters are dropped; "TEST {..}"
			// leaves " {..}". description itself is changed, so later calls and toString see the
			// shortened text.
			if (description.startsWith("TEST ")) {
				description = description.substring(4, description.length());
			}
			try {
				order = JsonMapper.getInstance().mapper.readValue(description, Order.class);
			} catch (IOException e) {
				Logger.log(e.getMessage());
			}
		}

		return order;
	}

	public OrderShop getOrderShop() {
		if (orderShop != null) {
			return orderShop;
		}

		if (description != null) {
			// Same prefix handling as getOrder; once either method has shortened description it
			// begins with a space, so the other method does not cut it again.
			if (description.startsWith("TEST ")) {
				description = description.substring(4, description.length());
			}
			try {
				orderShop = JsonMapper.getInstance().mapper.readValue(description, OrderShop.class);
			} catch (IOException e) {
				Logger.log(e.getMessage());
			}
		}

		return orderShop;
	}

	@Override
	public String toString() {
		return "Payment{description:" + description + "}";
	}
}
