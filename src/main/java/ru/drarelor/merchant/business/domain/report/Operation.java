/*
 * Type, sum and count record. Report reuses it for operations, discounts, markups and totalResult,
 * and Section reuses it for its own operations. It moves as JSON and as a Parcelable.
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
public class Operation extends ParcelableObject {

    @JsonProperty("Type")
    public int type;
    /**
     * All three fields are primitives, so they default to 0 when absent and are always written.
     */
    @JsonProperty("Sum")
    public double sum;
    @JsonProperty("Count")
    public int count;

    public Operation() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public Operation(Parcel source) {
        super(source);
    }

    /**
     * Parcelable contract hook: createFromParcel calls the Parcel constructor, and newArray
     * allocates a typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Operation createFromParcel(Parcel source) {
            return new Operation(source);
        }

        @Override
        public Operation[] newArray(int size) {
            return new Operation[size];
        }
    };
}
