/*
 * Revenue figure in a report, kept as a sum plus an IsNegative flag. It is read from JSON by
 * Jackson and can pass through a Parcel via ParcelableObject and CREATOR.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Revenue extends ParcelableObject {

    /**
     * The sign is a property separate from Sum; both are primitives and default to false and 0.0
     * when absent.
     */
    @JsonProperty("IsNegative")
    public boolean isNegative;
    @JsonProperty("Sum")
    public double sum;

    public Revenue() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public Revenue(Parcel source) {
        super(source);
    }

    /**
     * Parcelable contract hook: createFromParcel calls the Parcel constructor, and newArray
     * allocates a typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Revenue createFromParcel(Parcel source) {
            return new Revenue(source);
        }

        @Override
        public Revenue[] newArray(int size) {
            return new Revenue[size];
        }
    };
}
