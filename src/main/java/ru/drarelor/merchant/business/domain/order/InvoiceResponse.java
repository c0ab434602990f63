package ru.drarelor.merchant.business.domain.order;

import java.util.ArrayList;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * An invoice: its number and its lines.
 */
public class InvoiceResponse extends ResponseBase {
    public String id;
    /**
     * Stays null when the server sends no items key.
     */
    public ArrayList<Invoice> items;
}
