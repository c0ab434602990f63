package ru.drarelor.merchant.business.domain.order;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * An order found by its number.
 */
public class OrderResponse extends ResponseBase {
    /**
     * Stays null when the body carries no order object.
     */
    public Order order;
}
