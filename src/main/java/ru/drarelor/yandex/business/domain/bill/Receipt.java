/*
 * Receipt data read from server JSON, mapping capitalized property names such as "Id", "Num" and
 * "INN" to fields; unknown properties are ignored.
 */
package ru.drarelor.yandex.business.domain.bill;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Receipt {
	
	
	@JsonProperty(value = "Id")
	public String id;

	@JsonProperty(value = "Num")
	public String num;

	/**
	 * A primitive double, so a missing "Amount" leaves 0.0 rather than null.
	 */
	@JsonProperty(value = "Amount")
	public double amount;

	@JsonProperty(value = "CashRegisterID")
	public String cashRegisterID;

	@JsonProperty(value = "Cashier")
	public String cashier;

	@JsonProperty(value = "Company")
	public String company;

	/**
	 * Parsed by the project's DateDeserializer instead of Jackson's default date handling.
	 */
	@JsonProperty(value="DateTime")
	@JsonDeserialize(using = DateDeserializer.class)
	public Date dateTime;


	@JsonProperty(value = "INN")
	public String inn;

}
