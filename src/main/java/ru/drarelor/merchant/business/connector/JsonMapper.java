package ru.drarelor.merchant.business.connector;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The one Jackson mapper for all DTOs; properties a class does not know are skipped.
 */
public class JsonMapper {

    /**
     * Created eagerly and shared by every caller.
     */
    private static final JsonMapper instance = new JsonMapper();

    public final ObjectMapper mapper = new ObjectMapper();

    private JsonMapper() {
        // Without this, a response field that a DTO lacks would make deserialization throw.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static JsonMapper getInstance() {
        return instance;
    }
}
