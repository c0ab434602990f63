/*
 * Maps result statuses to the fixed strings used in JSON: Jackson writes each constant through
 * value() and reads text back through create, which never returns null.
 */
package ru.drarelor.merchant.business.domain;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum ResultStatus {
    SUCCESS("Success"),
    FAILED("Failed"),
    ERROR("Error"),
    WARNING("Warning"),
    TIMEOUT("timeout"),
    UNDEFINE("Undefine");

    private final String id;

    ResultStatus(String id) {
        this.id = id;
    }

    @JsonValue
    public String value() { return id; }

    @JsonCreator
    public static ResultStatus create(String val) {
        // Any text that matches no id, including null or a different case such as "success", falls
        // back to UNDEFINE; note that TIMEOUT's id is lowercase "timeout".
        ResultStatus result = UNDEFINE;
        for ( ResultStatus status : ResultStatus.values() ) {
            // equals is called on the constant's id, so a null argument just fails to match
            // instead of throwing.
            if ( status.value().equals(val) ) {
                result = status;
                break;
            }
        }
        return result;
    }
}
