/*
 * Shift report as exchanged in JSON: its date, offline flag and shift number, lists of sums,
 * operations, discounts, markups, taxes, sections, money placements and ticket operations, plus
 * revenue and cash totals. Jackson builds the whole tree from capitalised properties and skips
 * unknown ones. The class also travels as a Parcelable through ParcelableObject, and toString
 * prints it as pretty JSON.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Report extends ParcelableObject {

    /**
     * The UTC timestamp goes through the custom DateDeserializer and DateSerializer instead of
     * Jackson's default Date handling.
     */
    @JsonProperty("DateUtcU")
    @JsonDeserialize(using = DateDeserializer.class)
    @JsonSerialize(using = DateSerializer.class)
    public Date dateTime;

    /**
     * isOffline, shiftNumber and cashSum are primitives, so they default to false or 0 when the
     * JSON omits them and are always written, because NON_NULL drops only null references.
     */
    @JsonProperty("IsOffline")
    public boolean isOffline;

    @JsonProperty("ShiftNum")
    public int shiftNumber;

    /**
     * Uses the same NonNullableSum entry type as startShiftNonNullableSums below; either list
     * stays null if its property is missing.
     */
    @JsonProperty("NonNullableSums")
    public ArrayList<NonNullableSum> nonNullableSums;

    @JsonProperty("Operations")
    public ArrayList<Operation> operations;

    /**
     * Discounts, markups and totalResult reuse Operation, so each entry is a type code, sum and
     * count like those in operations.
     */
    @JsonProperty("Discounts")
    public ArrayList<Operation> discounts;

    @JsonProperty("Markups")
    public ArrayList<Operation> markups;

    @JsonProperty("Taxes")
    public ArrayList<Tax> taxes;

    @JsonProperty("Sections")
    public ArrayList<Section> sections;

    @JsonProperty("ReportSection")
    public ReportSection reportSection;

    @JsonProperty("Revenue")
    public Revenue revenue;

    @JsonProperty("CashSum")
    public double cashSum;

    @JsonProperty("StartShiftNonNullableSums")
    public ArrayList<NonNullableSum> startShiftNonNullableSums;

    @JsonProperty("TotalResult")
    public ArrayList<Operation> totalResult;

    @JsonProperty("MoneyPlacements")
    public ArrayList<MoneyPlacement> moneyPlacements;

    @JsonProperty("TicketOperations")
    public ArrayList<TicketOperation> ticketOperations;

    public Report() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public Report(Parcel source) {
        super(source);
    }

    /**
     * Parcelable contract hook: createFromParcel calls the Parcel constructor, and newArray sizes
     * a typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Report createFromParcel(Parcel source) {
            return new Report(source);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };

    @Override
    public String toString() {
        // A new ObjectMapper is built on each call; list and object fields left null are omitted
        // from the printed JSON.
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        // Returned as is if serialization throws IOException, which is caught and ignored.
        String json = "Report == null 0_O";
        try {
            json = ow.writeValueAsString(this);
        } catch (IOException e) {
        }
        return json;
    }
}
