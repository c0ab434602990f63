/*
 * A numeric id with display text, implemented here by AppCard.
 */
package ru.drarelor.merchant.business.domain.bill;

public interface IItem {
    public int getId();

    public String getText();
}
