/*
 * Transaction outcome codes written to JSON as numbers; three separate constants map to declined
 * codes 0, 2 and 3.
 */
package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonValue;

public enum AuthTransaction {
    declined_0(0),
    declined_2(2),
    declined_3(3),
    receipt(1),
    sign(129);
    private int id;

    AuthTransaction(int id) {
        this.id = id;
    }

    @JsonValue
    public int value() { return id; }
}
