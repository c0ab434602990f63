package ru.drarelor.merchant.business.domain.order;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An order as a QR code or a payment's description (JSON) gives it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {
    public String name;
    public String tableNumber;
    public String numOrder;
    /**
     * Primitive, so an absent amount reads as 0.
     */
    public double amount;
    public String email;
    public String phone;
}
