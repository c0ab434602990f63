/*
 * Wraps the slip text that the server returns for a card payment, so the text can be read from
 * JSON and passed between Android components as a Parcelable.
 */
package ru.drarelor.merchant.business.domain.print;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

/**
 * Terminal (bank slip) receipt of a card payment as the server lays it out: ready-made text,
 * one printed line per line of text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TerminalReceipt4Print extends ParcelableObject {

    /**
     * The whole receipt text sits under the JSON key Text and is left out when null.
     */
    @JsonProperty("Text")
    public String text;

    /**
     * Jackson needs this constructor to create the object before it fills the field.
     */
    public TerminalReceipt4Print() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public TerminalReceipt4Print(Parcel source) {
        super(source);
    }

    /**
     * The Parcelable contract requires this creator; it restores a receipt through the Parcel
     * constructor and makes typed arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public TerminalReceipt4Print createFromParcel(Parcel source) {
            return new TerminalReceipt4Print(source);
        }

        @Override
        public TerminalReceipt4Print[] newArray(int size) {
            return new TerminalReceipt4Print[size];
        }
    };
}
