/*
 * Tax entry of a report, read from JSON and passed between Android components as a Parcelable.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

/**
 * Tax of one rate (type code) with its sums per operation type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Tax extends ParcelableObject {

    /**
     * The rate code as an int; it stays 0 when the JSON has no Type.
     */
    @JsonProperty("Type")
    public int type;
    /**
     * One entry per operation type, in JSON order; null when Operations is missing.
     */
    @JsonProperty("Operations")
    public ArrayList<TaxOperation> operations;

    public Tax() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public Tax(Parcel source) {
        super(source);
    }

    /**
     * Parcelable creator that rebuilds a Tax through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Tax createFromParcel(Parcel source) {
            return new Tax(source);
        }

        @Override
        public Tax[] newArray(int size) {
            return new Tax[size];
        }
    };
}
