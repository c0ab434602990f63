package ru.drarelor.merchant.business.domain.statistic;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The receipt text block of a payment's details; the app reads none of its parts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiptTextApi3 {
}
