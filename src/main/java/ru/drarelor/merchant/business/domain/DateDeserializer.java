package ru.drarelor.merchant.business.domain;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

/**
 * Reads the Unix time in seconds that DateSerializer writes, as a number or as text.
 */
public class DateDeserializer extends JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // Seconds are multiplied by 1000, so " 60 " gives 60000 ms. Non-numeric text throws
        // NumberFormatException.
        return new Date(Long.parseLong(parser.getText().trim()) * 1000);
    }
}
