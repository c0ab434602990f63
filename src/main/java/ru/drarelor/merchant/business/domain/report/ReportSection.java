package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

/**
 * Report-wide section: operation totals and taxes over all sections; lists stay null if absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportSection extends ParcelableObject {

    @JsonProperty("Operations")
    public ArrayList<Operation> operations;
    @JsonProperty("Taxes")
    public ArrayList<Tax> taxes;

    public ReportSection() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public ReportSection(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ReportSection createFromParcel(Parcel source) {
            return new ReportSection(source);
        }

        @Override
        public ReportSection[] newArray(int size) {
            return new ReportSection[size];
        }
    };
}
