package ru.drarelor.merchant.business.domain.statistic;

import java.util.Comparator;

/**
 * Orders a history list newest first.
 */
public class PaymentListComparator implements Comparator<Payment> {

    @Override
    public int compare(Payment p1, Payment p2) {
        // The operands are swapped to sort descending. A null dateTime throws.
        return p2.dateTime.compareTo(p1.dateTime);
    }
}
