/*
 * Request that carries a receipt to be stored: it extends RequestBase with payment, PTK,
 * fiscalization type, receipt and document numbers, items, deposit and print text. Jackson writes
 * each field under the capitalised name in its annotation. Because of NON_NULL inclusion, any
 * field left null is dropped from the output, so callers may pass null for parts they lack.
 */
package ru.drarelor.merchant.business.domain.print;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DecimalSerializer;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.RequestBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PutReceiptRequest extends RequestBase
{
	@JsonProperty("Payment")
	public Integer payment;

	@JsonProperty("PTK")
	public String ptk;

	@JsonProperty("Type")
	public FiscalizationType type;

	@JsonProperty("Num")
	public String num;

	@JsonProperty("DocNum")
	public String docNum;

	@JsonProperty("Items")
	public ArrayList<ReceiptItem> items;

	/**
	 * Deposit is written through DecimalSerializer instead of Jackson's default double output; as
	 * a boxed Double, a null deposit is left out entirely.
	 */
	@JsonProperty("Deposit")
	@JsonSerialize(using = DecimalSerializer.class)
	public Double deposit;

	@JsonProperty("PrintText")
	public String printText;

	public PutReceiptRequest (Integer payment, Integer merchant, String device, String ptk, FiscalizationType type, String num, String docNum, ArrayList<ReceiptItem> items, Double deposit, String printText)
	{
		// Merchant and device go to RequestBase; the other arguments are assigned one-to-one to
		// this class's fields.
		super (merchant, device);
		this.payment = payment;
		this.ptk = ptk;
		this.type = type;
		this.num = num;
		this.docNum = docNum;
		this.items = items;
		this.deposit = deposit;
		this.printText = printText;
	}
}
