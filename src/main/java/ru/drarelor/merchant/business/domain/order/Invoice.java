/*
 * Holds one invoice line that Jackson fills from JSON and that Android can pass between components
 * as a Parcelable.
 */
package ru.drarelor.merchant.business.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import ru.drarelor.merchant.business.domain.ParcelableObject;

/**
 * One invoice line; a list of them travels to the print screen as a Parcelable extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Invoice extends ParcelableObject {
    public String name;
    public String articulus;
    public double quantity;
    public double oneUnitCost;

    public Invoice() {
        super();
    }

    public Invoice(Parcel in) {
        super(in);
    }

    /**
     * Returns the runtime class rather than a fixed one.
     */
    @Override
    public Class getClassType() {
        return this.getClass();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild Invoice objects from a
     * Parcel; createFromParcel hands the parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Invoice createFromParcel(Parcel in) {
            return new Invoice(in);
        }

        public Invoice[] newArray(int size) {
            return new Invoice[size];
        }
    };
}
