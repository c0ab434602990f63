package ru.drarelor.merchant.business.domain;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Dates go to the server as Unix time in seconds (the "...U" fields), in JSON and in form bodies.
 */
public class DateSerializer extends JsonSerializer<Date> {

    public static String serialize(Date date) {
        // Integer division drops milliseconds: 60999 ms gives "60", which reads back as 60000.
        return String.valueOf(date.getTime() / 1000);
    }

    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Same truncation as the string form, written as a JSON number.
        gen.writeNumber(value.getTime() / 1000);
    }
}
