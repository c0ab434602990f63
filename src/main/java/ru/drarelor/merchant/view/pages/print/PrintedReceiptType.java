/*
 * Kinds of printed receipts and reports. All constants are lowercase, so fromString lowercases its
 * text and matches without regard to case. It returns null for null text and for unknown text, and
 * logs the unknown case.
 */
package ru.drarelor.merchant.view.pages.print;

import ru.drarelor.merchant.common.logger.Logger;

public enum PrintedReceiptType {

	receipt, close_shift, z_report, x_report, ej_day_report, ej_day_total;

	public static PrintedReceiptType fromString(String text) {
		if (text != null)
			try {
				return PrintedReceiptType.valueOf(text.toLowerCase());
			} catch (IllegalArgumentException ex) {
				Logger.log(ex);
			}
		return null;
	}
}
