/*
 * Report entry that pairs a type code with a sum and a count. Report uses it for both
 * nonNullableSums and startShiftNonNullableSums, and ParcelableObject lets it pass through a
 * Parcel.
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
public class NonNullableSum extends ParcelableObject {

    @JsonProperty("Type")
    public int type;
    /**
     * A primitive double, so a missing Sum leaves it at 0.0, and NON_NULL inclusion never drops it
     * on output.
     */
    @JsonProperty("Sum")
    public double sum;
    @JsonProperty("Count")
    public int count;

    public NonNullableSum() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public NonNullableSum(Parcel source) {
        super(source);
    }

    /**
     * Parcelable contract hook: createFromParcel goes through the Parcel constructor, and newArray
     * sizes a typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public NonNullableSum createFromParcel(Parcel source) {
            return new NonNullableSum(source);
        }

        @Override
        public NonNullableSum[] newArray(int size) {
            return new NonNullableSum[size];
        }
    };
}
