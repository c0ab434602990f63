/*
 * Subclasses only have to name their concrete class through getClassType. Writing to and reading
 * from a Parcel both go through the shared JsonMapper.
 */
package ru.drarelor.merchant.business.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Parcelable base of the JSON DTOs: the object travels in the Parcel as its JSON, and the
 * (Parcel) constructor reads that JSON as getClassType() and copies the fields into itself.
 */
public abstract class ParcelableObject implements Parcelable {

    public ParcelableObject() {
    }

    public ParcelableObject(Parcel source) {
        try {
            // getClassType runs before the subclass's constructor body and field initializers, so
            // it must return a fixed class.
            Object copy = JsonMapper.getInstance().mapper.readValue(source.readString(), getClassType());
            // Copies every non-static field, private ones included, from each class between
            // getClassType and ParcelableObject. Any subclass field initializers run after this
            // and overwrite the copied values.
            for (Class c = getClassType(); c != ParcelableObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(this, field.get(copy));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and leaves the fields at their defaults.
            Logger.log(e);
        }
    }

    /**
     * Jackson ignores this getter, so the JSON has no classType property.
     */
    @JsonIgnore
    public abstract Class getClassType();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String json = null;
        try {
            json = JsonMapper.getInstance().mapper.writeValueAsString(this);
        } catch (Exception e) {
            Logger.log(e);
        }
        // If serializing failed, null is written, and the reading constructor then logs its own
        // failure.
        dest.writeString(json);
    }
}
