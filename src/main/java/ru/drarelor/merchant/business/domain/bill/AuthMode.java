/*
 * Authorization modes that go out as numbers in JSON and query strings: sign is 0, pin is 1.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonValue;

public enum AuthMode {
    sign(0),
    pin(1);

    private int id;

    AuthMode(int id) {
        this.id = id;
    }

    @JsonValue
    public int value() { return id; }
}
