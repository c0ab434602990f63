/*
 * Result of a receipt operation: status code, fiscalization type, serial, timestamp, fiscal and
 * paper flags, session, and receipt and document numbers. It moves as JSON through Jackson, which
 * ignores unknown properties and omits nulls. It also moves between Android components as a
 * Parcelable through ParcelableObject, for which this class supplies the Parcel constructor,
 * getClassType and CREATOR. toString renders the object as pretty-printed JSON.
 */
package ru.drarelor.merchant.business.domain.print;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReceiptInfo extends ParcelableObject
{
	public int result;
	public FiscalizationType type;
	public String serial;

	/**
	 * The date is read and written by the custom DateDeserializer and DateSerializer rather than
	 * by Jackson's default Date handling.
	 */
	@JsonDeserialize(using = DateDeserializer.class)
	@JsonSerialize(using = DateSerializer.class)
	public Date date;

	public boolean isFiscal;
	public boolean isPaperPresent;


	public long session;
	
	public int receiptNumber;
	public int docNumber;

	public ReceiptInfo()
	{
	}

	/**
	 * Returns the runtime class rather than a fixed literal, so a subclass reports its own type.
	 */
	@Override
	public Class getClassType()
	{
		return this.getClass();
	}

	public ReceiptInfo(int result, FiscalizationType type, String serial, Date date, boolean isFiscal, boolean isPaperPresent, long session, int receiptNumber, int docNumber)
	{
		this.result = result;
		this.type = type;
		this.serial = serial;
		this.date = date;
		this.isFiscal = isFiscal;
		this.isPaperPresent = isPaperPresent;
		this.session = session;
		this.receiptNumber = receiptNumber;
		this.docNumber = docNumber;
	}

	/**
	 * Rebuilds an instance from a Parcel by handing it to ParcelableObject; this constructor sets
	 * no fields itself.
	 */
	public ReceiptInfo(Parcel source)
	{
		super(source);
	}

	/**
	 * Parcelable contract hook: createFromParcel goes through the Parcel constructor, and newArray
	 * allocates a typed array of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public ReceiptInfo createFromParcel(Parcel source)
		{
			return new ReceiptInfo(source);
		}

		@Override
		public ReceiptInfo[] newArray(int size)
		{
			return new ReceiptInfo[size];
		}
	};

	@Override
	public String toString()
	{
		// A new ObjectMapper is built on each call, and the class's own Jackson annotations apply,
		// so null fields are left out.
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		// Returned unchanged when writeValueAsString throws IOException, because the catch block
		// below swallows it.
		String json = "ReceiptInfo == null 0_O";
		try
		{
			json = ow.writeValueAsString(this);
		} catch (IOException e)
		{ }
		return json;
	}
}
