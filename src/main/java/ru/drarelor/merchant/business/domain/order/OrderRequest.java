/*
 * Form request that carries an order number after the base device parameters.
 */
package ru.drarelor.merchant.business.domain.order;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Asks for an order by its number.
 */
public class OrderRequest extends RequestBase {
    public String numOrder;

    public OrderRequest(String device, String deviceHash, String numOrder) {
        super(device, deviceHash);
        this.numOrder = numOrder;
    }

    @Override
    public String toString() {
        // String concatenation turns a null numOrder into the text null.
        return super.toString() + "&numOrder=" + numOrder;
    }
}
