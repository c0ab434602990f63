/*
 * Per-section breakdown in a report: a section code and its list of Operation entries. It maps
 * from JSON through Jackson and passes through a Parcel via ParcelableObject.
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
public class Section extends ParcelableObject {

    @JsonProperty("SectionCode")
    public int sectionCode;
    /**
     * Null when the JSON lacks Operations, and then omitted again on output because of NON_NULL
     * inclusion.
     */
    @JsonProperty("Operations")
    public ArrayList<Operation> operations;

    public Section() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public Section(Parcel source) {
        super(source);
    }

    /**
     * Parcelable contract hook: createFromParcel calls the Parcel constructor, and newArray sizes
     * a typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
