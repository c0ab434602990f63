/*
 * Builds the query for one installment payment's detail: toString appends the id as an
 * "installment" parameter after what RequestBase.toString produces.
 */
package ru.drarelor.merchant.business.domain.statistic;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for one installment payment by its id.
 */
public class InsuranceDetailRequest extends RequestBase {
    /**
     * Set only through the constructor and always sent, so a null id becomes the text null.
     */
    public String installment;

    public InsuranceDetailRequest(String device, String deviceHash, String installment) {
        super(device, deviceHash);
        this.installment = installment;
    }

    @Override
    public String toString() {
        return super.toString() + "&installment=" + installment;
    }
}
