/*
 * Parcelable type with no fields, so a report's section can be read from JSON, where all its keys
 * are ignored, and carried between Android components.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

/**
 * Report-wide section of a report (Report.reportSection); nothing in the app reads its content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportSection extends ParcelableObject {

    /**
     * Jackson needs this no-argument constructor.
     */
    public ReportSection() {
    }

    /**
     * Returns the runtime class rather than a fixed one.
     */
    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public ReportSection(Parcel source) {
        super(source);
    }

    /**
     * Android's Parcelable contract requires this CREATOR; it rebuilds a section through the
     * Parcel constructor and makes typed arrays.
     */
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
