package ru.drarelor.merchant.business.domain.order;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * A shop order found by its number.
 */
public class OrderShopResponse extends ResponseBase {
    /**
     * Parses to a type with no fields, so all of its content is dropped.
     */
    public OrderShop order;
}
