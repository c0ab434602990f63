package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonValue;

/**
 * Payment system of a card. The JSON form is the numeric code, which equals the constant's
 * position, so Jackson reads a number back to the same constant.
 */
public enum CardType {
    /**
     * Each id must stay equal to its constant's position. Reordering or inserting a constant
     * breaks reading numbers back.
     */
    visa(0),
    masterCard(1),
    maestro(2),
    americanExpress(3),
    dinersClub(4),
    carteBlanche(5),
    JCB(6),
    unknown(7);

    private int id;

    CardType(int id) {
        this.id = id;
    }

    @JsonValue
    public int value() { return id; }
}
