/*
 * Wraps the two receipt-creation server calls. Each method first checks network availability and,
 * if it is not available, returns a ResponseBase carrying that status without building a request.
 * Otherwise it builds a Receipt4PrintRequest with a single item of count 1, parses string amounts
 * with SystemTools.tryParse, posts the request through JsonConnector to a CashRequestHelper URL,
 * and passes the reply through ServiceBase's getResult.
 */
package ru.drarelor.yandex.business.services;

import android.content.Context;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.ServiceBase;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.business.connector.JsonConnector;
import ru.drarelor.yandex.business.domain.CashRequestHelper;
import ru.drarelor.merchant.business.domain.print.Receipt4PrintRequest;
import ru.drarelor.merchant.business.domain.print.Receipt4PrintResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;

public class PrintService extends ServiceBase {

	/**
	 * Callers must supply a Context, since each call uses it for the network check and for
	 * building URLs.
	 */
	private PrintService() {}

	public PrintService(Context context) {
		this.context = context;
	}

	/**
	 * Receipt for an existing payment: sends payment, device and deviceHash with no deposit to the
	 * createreceipt4payment URL.
	 */
	public ResponseBase receipt4Print(String payment, String device, String deviceHash, String desc, String amount, boolean carWash) {
		ResponseBase response;

		APIResult res = Network.isNetworkAvailable(context);

		if (!APIResult.network_is_available.equals(res)) {
			response = new ResponseBase().Result(res);
		} else {

			Receipt4PrintRequest request = new Receipt4PrintRequest(payment, device, deviceHash);

			request.items = new ReceiptItem[1];
			Double amountD = SystemTools.tryParse(amount);
			request.items[0] = new ReceiptItem(desc, 1, amountD);

			// The reply is read as a Receipt4PrintResponse and then handed to getResult, which
			// decides what the caller receives.
			response = (Receipt4PrintResponse) JsonConnector.execute(context, CashRequestHelper.PAYMENT_RECEIPT_4_PRINT_URL(context), request, Receipt4PrintResponse.class);

			response = getResult(response);
		}
		return response;
	}

	/**
	 * Cash receipt: sends the parsed deposit instead of a payment id to the createreceipt4cash
	 * URL.
	 */
	public ResponseBase receipt4Print(String device, String deviceHash, String deposit, String desc, String amount) {
		ResponseBase response;

		APIResult res = Network.isNetworkAvailable(context);

		if (!APIResult.network_is_available.equals(res)) {
			response = new ResponseBase().Result(res);
		} else {
			Double depositD = SystemTools.tryParse(deposit);

			Receipt4PrintRequest request = new Receipt4PrintRequest(device, deviceHash, depositD);

			request.items = new ReceiptItem[1];
			Double amountD = SystemTools.tryParse(amount);
			request.items[0] = new ReceiptItem(desc, 1, amountD);

			response = (Receipt4PrintResponse) JsonConnector.execute(context, CashRequestHelper.PAYMENT_RECEIPT_CASH_4_PRINT_URL(context), request, Receipt4PrintResponse.class);

			response = getResult(response);
		}
		return response;
	}

}
