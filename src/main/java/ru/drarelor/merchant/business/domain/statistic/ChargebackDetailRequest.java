/*
 * Builds the query for one chargeback's detail: toString appends the chargeback id as a
 * "chargeback" parameter after whatever RequestBase.toString produces.
 */
package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for one chargeback by its id.
 */
public class ChargebackDetailRequest extends RequestBase {
    public String chargeback;

    public ChargebackDetailRequest(String device, String deviceHash, String chargeback) {
        super(device, deviceHash);
        this.chargeback = chargeback;
    }

    @Override
    public String toString() {
        // The parameter is appended whatever the value, so a null id is written out as the text
        // null.
        return super.toString() + "&chargeback=" + chargeback;
    }
}
