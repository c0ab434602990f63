/*
 * Builds the two receipt endpoint URLs from the inherited BASE_URL, called with false: one for a
 * receipt tied to a payment, one for a cash receipt.
 */
package ru.drarelor.yandex.business.domain;

import android.content.Context;

import ru.drarelor.merchant.business.RequestHelper;

public class CashRequestHelper extends RequestHelper {

	public static String PAYMENT_RECEIPT_4_PRINT_URL(Context context) { return BASE_URL(context,false) + "/payments/createreceipt4payment";	}
	public static String PAYMENT_RECEIPT_CASH_4_PRINT_URL(Context context) { return BASE_URL(context,false) + "/payments/createreceipt4cash";	}
}
