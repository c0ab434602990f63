/*
 * Report entry for one ticket operation type, read from JSON by Jackson and passed between Android
 * components as a Parcelable. Unknown JSON properties are skipped on read, and null fields such as
 * an absent payments list are left out on write. Parceling is delegated to ParcelableObject
 * through the Parcel constructor, which CREATOR calls to rebuild instances.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TicketOperation extends ParcelableObject {

	@JsonProperty("Type")
	public int type;

	@JsonProperty("TicketsCount")
	public int ticketsCount;

	@JsonProperty("TicketsTotalCount")
	public int ticketsTotalCount;

	@JsonProperty("TicketsSum")
	public double ticketsSum;

	@JsonProperty("Payments")
	public ArrayList<NonNullableSum> payments;

	public TicketOperation() {
		super();
	}

	public TicketOperation(Parcel in) {
		super(in);
	}

	@Override
	public Class getClassType() {
		return this.getClass();
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public TicketOperation createFromParcel(Parcel in) {
			return new TicketOperation(in);
		}

		public TicketOperation[] newArray(int size) {
			return new TicketOperation[size];
		}
	};
}
