/*
 * Reads the configuration chunks from JSON, where the list sits inside an object nested under
 * chunks.
 */
package ru.drarelor.merchant.business.domain.reader;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import java.util.ArrayList;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * A reader's configuration as the chunks that ConfigReaderActivity sends to it in order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ConfigResponse extends ResponseBase {

    /**
     * Null when the answer has no chunks object.
     */
    public Chunks chunks;

    public ConfigResponse() {
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Chunks {
        /**
         * The chunk strings, in list order.
         */
        public ArrayList<String> chunks;
    }
}
