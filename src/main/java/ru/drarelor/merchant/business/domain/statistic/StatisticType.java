/*
 * Categories a statistics response can be tagged with through its type field.
 */
package ru.drarelor.merchant.business.domain.statistic;

public enum StatisticType {
	approved, voided, declined, installment, cash, cashrefunds, refunds, chargeback;
}
