/*
 * Fiscal receipt for printing, as the server sends it. Jackson maps the capitalized JSON names
 * onto these fields, skips unknown keys and leaves nulls out when writing. The object can also be
 * passed between Android components as a Parcelable.
 */
package ru.drarelor.merchant.business.domain.print;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Receipt4Print extends ParcelableObject {

	/**
	 * Not sent by the server: ReportService sets it from the payment id.
	 */
	public int tId;

	
	@JsonProperty(value = "Id")
	public String id;

	@JsonProperty(value = "Num")
	public String num;

	@JsonProperty(value = "Amount")
	public double amount;

	@JsonProperty(value = "CashRegisterID")
	public int cashRegisterId;

	@JsonProperty(value = "Cashier")
	public String cashier;

	@JsonProperty(value = "Company")
	public String company;

	/**
	 * The date is read through DateDeserializer and written through DateSerializer rather than
	 * through Jackson's default date handling.
	 */
	@JsonProperty(value="DateTime")
	@JsonDeserialize(using = DateDeserializer.class)
	@JsonSerialize(using = DateSerializer.class)
	public Date dateTime;


	@JsonProperty(value = "INN")
	public String inn;

	/**
	 * Receipt lines in JSON order; null when the JSON has no Items.
	 */
	@JsonProperty(value = "Items")
	public ArrayList<ReceiptItem> items;

	/**
	 * Jackson needs this no-argument constructor to create the object before it fills the fields.
	 */
	public Receipt4Print() {
	}

	@Override
	public Class getClassType() {
		return this.getClass();
	}

	public Receipt4Print(Parcel source) {
		super(source);
	}

	/**
	 * The Parcelable contract needs this static CREATOR; it rebuilds a receipt through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Receipt4Print createFromParcel(Parcel source) {
			return new Receipt4Print(source);
		}

		@Override
		public Receipt4Print[] newArray(int size) {
			return new Receipt4Print[size];
		}
	};
}
