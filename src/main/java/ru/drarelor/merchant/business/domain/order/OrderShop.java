package ru.drarelor.merchant.business.domain.order;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A shop order read from a payment's description (JSON); no field of it is read yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderShop {
}
