/*
 * Tax line in a report: a type code, a tax sum and a turnover amount, mapped by Jackson from JSON
 * and passable through a Parcel via ParcelableObject.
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
public class TaxOperation extends ParcelableObject {

    @JsonProperty("Type")
    public int type;
    @JsonProperty("Sum")
    public double sum;
    /**
     * A primitive double like sum, so it defaults to 0.0 when TurnOver is missing and is always
     * written.
     */
    @JsonProperty("TurnOver")
    public double turnOver;

    public TaxOperation() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public TaxOperation(Parcel source) {
        super(source);
    }

    /**
     * Parcelable contract hook: createFromParcel calls the Parcel constructor, and newArray sizes
     * a typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TaxOperation createFromParcel(Parcel source) {
            return new TaxOperation(source);
        }

        @Override
        public TaxOperation[] newArray(int size) {
            return new TaxOperation[size];
        }
    };
}
