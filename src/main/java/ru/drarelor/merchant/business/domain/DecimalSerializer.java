/*
 * Writes money amounts in one fixed format, whatever the device locale.
 */
package ru.drarelor.merchant.business.domain;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Money amounts: two decimals with a dot, e.g. 100.50.
 */
public class DecimalSerializer extends JsonSerializer<Double> {

    public static String serialize(double value) {
        // Locale.US forces a dot even where the locale uses a comma, so 100.5 gives "100.50".
        return String.format(Locale.US, "%.2f", value);
    }

    @Override
    public void serialize(Double value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // The value is written as a number from this text, which keeps trailing zeros such as
        // those in 100.50.
        gen.writeNumber(serialize(value));
    }
}
