/*
 * Report entry for one money-placement type: its operation count and sum plus a total count.
 * Jackson maps it from capitalised JSON properties, and ParcelableObject lets it travel in a
 * Parcel through the Parcel constructor and CREATOR below.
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
public class MoneyPlacement extends ParcelableObject {

    /**
     * A raw int code with no enum applied here; any value from the JSON is kept as is.
     */
    @JsonProperty("Type")
    public int type;
    @JsonProperty("OperationsCount")
    public int operationsCount;
    @JsonProperty("OperationsSum")
    public double operationsSum;
    @JsonProperty("OperationsTotalCount")
    public int operationsTotalCount;

    public MoneyPlacement() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public MoneyPlacement(Parcel source) {
        super(source);
    }

    /**
     * Parcelable contract hook: createFromParcel calls the Parcel constructor, and newArray
     * allocates a typed array of the given size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MoneyPlacement createFromParcel(Parcel source) {
            return new MoneyPlacement(source);
        }

        @Override
        public MoneyPlacement[] newArray(int size) {
            return new MoneyPlacement[size];
        }
    };
}
