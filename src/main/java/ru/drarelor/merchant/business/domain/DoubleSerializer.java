package ru.drarelor.merchant.business.domain;

import java.io.IOException;
import java.math.BigDecimal;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Plain decimals such as coordinates, without exponent; null is written as an empty value.
 */
public class DoubleSerializer extends JsonSerializer<Double> {

    public static String serialize(Double value) {
        // BigDecimal avoids exponent form, so 1.0E7 is written as "10000000". NaN and infinity
        // throw NumberFormatException.
        return value != null ? BigDecimal.valueOf(value).toPlainString() : "";
    }

    @Override
    public void serialize(Double value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeNumber(serialize(value));
    }
}
