/*
 * Shift record with a shift number and start and end timestamps. Jackson reads and writes it from
 * capitalised properties, and both dates use the custom DateDeserializer and DateSerializer.
 * ParcelableObject, the Parcel constructor and CREATOR let it move between Android components.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Shift extends ParcelableObject {

    @JsonProperty("ShiftNumber")
    public int shiftNumber;

    /**
     * The start and end dates share the same custom date converters, so both follow one timestamp
     * format.
     */
    @JsonProperty("StartDateTimeU")
    @JsonDeserialize(using = DateDeserializer.class)
    @JsonSerialize(using = DateSerializer.class)
    public Date startDateTime;

    /**
     * Either date stays null if its property is missing and is then left out when serialized.
     */
    @JsonProperty("EndDateTimeU")
    @JsonDeserialize(using = DateDeserializer.class)
    @JsonSerialize(using = DateSerializer.class)
    public Date endDateTime;

    public Shift() {
    }

    @Override
    public Class getClassType() {
        return this.getClass();
    }

    public Shift(Parcel source) {
        super(source);
    }

    /**
     * Parcelable contract hook: createFromParcel calls the Parcel constructor, and newArray
     * allocates a typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Shift createFromParcel(Parcel source) {
            return new Shift(source);
        }

        @Override
        public Shift[] newArray(int size) {
            return new Shift[size];
        }
    };
}
