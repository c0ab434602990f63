/*
 * After a payment receipt is printed, sends the fiscal receipt data to the server through
 * ReportService.putReceipt, then finishes through the parent's success. Voids, and intents that
 * carry a receipt to print, skip the upload. The upload's success and error callbacks both call
 * PrintActivity.success, so a failed upload does not stop the flow. receiptInfo comes from the
 * printer manager or from the "receiptInfo" intent extra restored in onResume.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.print.ReceiptInfo;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.services.ReportService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.QrCodeFormat;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.uiasync.AAsync;
import ru.drarelor.merchant.view.uiasync.Task;

public class EcommercePrintActivity extends PrintActivity {
    /**
     * Kept between calls, so the printer is asked for its receipt info at most once while it is
     * set.
     */
    ReceiptInfo receiptInfo = null;

	public Task getTaskPutReceipt() {
		return new Task(new AAsync(this) {

			@Override
			public ResponseBase sendToService(Object... requestBase) {
                Double amount = getAmount();
                Double deposit = getIntent().getDoubleExtra(Extras.deposit, 0);
                PaymentType paymentType = (PaymentType)getIntent().getSerializableExtra(Extras.paymentType);
                // For a cash payment with no deposit extra, the deposit becomes the full amount.
                // For example, a cash amount of 500 with deposit 0 sends a deposit of 500.
                if (paymentType != null && PaymentType.cash.equals(paymentType) && deposit == 0) {
                    deposit = amount;
                }
                if (receiptInfo == null && bluetoothDevice != null)
                    receiptInfo = bluetoothDevice.getReceiptInfo();
                Logger.log("ReceiptInfo: " + receiptInfo);
                // Without printer data nothing can be uploaded, so sendToService returns null.
                if (receiptInfo == null) {
                    Logger.log("cannot putReceipt, receiptInfo is null");
                    return null;
                }
                String kpk = receiptInfo.serial;
                // A blank or missing printer serial is replaced by "n/a". The same value also goes
                // in the last argument.
                if (kpk == null || kpk.isEmpty()) kpk = "n/a";
				ArrayList<ReceiptItem> receiptItems = getItems();
				// When the description gives no item, one item is made from the plain description
				// and the full amount, with quantity 1.
				if (receiptItems.size() == 0) {
					String desc = getDesc();
					receiptItems.add(new ReceiptItem(desc, amount, 1));
				}
				Logger.log("receiptItems is " + receiptItems);
				Object paymentId = getActivity().getIntent().getExtras().get(Extras.paymentId);
                if (receiptInfo != null)
                    getIntent().putExtra("fiscalization", receiptInfo.type);
				// An online payment has a payment id and no offline time. It is sent with the
				// device id, the stored hash and the receipt and document numbers as strings. Any
				// other payment is sent with its offline date and the raw numbers.
				if (paymentId != null
						&& !getIntent().hasExtra(Extras.offlinePaymentDateTime))
					return new ReportService(getActivity()).putReceipt(
							String.valueOf(paymentId), settings.getDeviceId(),
							HashStore.getHash(getActivity()), kpk,
                            settings.getFiscalizationType(), getReceiptType(), String.valueOf(receiptInfo.receiptNumber),
                            String.valueOf(receiptInfo.docNumber), receiptItems, deposit, kpk);
				else
                    return new ReportService(getActivity()).putReceipt((Date) getIntent()
                            .getSerializableExtra(Extras.offlinePaymentDateTime),
							kpk, settings.getFiscalizationType(), getReceiptType(), receiptInfo.receiptNumber, receiptInfo.docNumber,
                            receiptItems, deposit, kpk);
			}

            @Override
            public void successResult(ResponseBase responseBase) {
                // The extra is removed so that onResume does not run success again for a receipt
                // that is already uploaded.
                getIntent().removeExtra("receiptInfo");
                successPutReceipt();
            }

            @Override
			public void errorResult(ResponseBase responseBase) {
				Logger.log("Error put fiscal data");
                // The flow still moves on even though the upload failed.
                errorPutReceipt();
			}

		}, this);
	}

	/**
	 * Returns one item when the description carries QR-format fields, and an empty list otherwise.
	 * The item's text is the "desc" field if present, or else the first parsed value, and it
	 * carries the full amount.
	 */
	public ArrayList<ReceiptItem> getItems() {
		Intent intent = getIntent();

		ArrayList<ReceiptItem> items = new ArrayList<ReceiptItem>();
		if (intent.hasExtra(Extras.desc)
				&& QrCodeFormat.hasFields(intent.getStringExtra(Extras.desc))) {
			Double amount = getAmount();

            String desc = getDesc();
            LinkedHashMap<String, String> lstParams = QrCodeFormat.simpleParse(desc);

            if (lstParams != null) {
                if (lstParams.containsKey("desc")) {
                    desc = lstParams.get("desc");
                } else {
                    String key = lstParams.keySet().iterator().next();
                    desc = lstParams.get(key);
                }
            }
			Logger.log("desc '" + desc + "' amount " + amount);

			items.add(new ReceiptItem(desc, amount, 1));
		}
		return items;
	}

    @Override
    protected void onPause() {
        Logger.log("EcommercePrintActivity onPause");
        Logger.log(getIntent().getExtras());
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("EcommercePrintActivity onResume");
        Logger.log(getIntent().getExtras());
        // A "receiptInfo" extra left on the intent makes success run again. Since success may
        // start an upload, an unfinished upload is retried on return to this screen.
        if (getIntent().hasExtra("receiptInfo")) {
            receiptInfo = getIntent().getParcelableExtra("receiptInfo");
            success("repeat success in onResume");
        }
    }

    @Override
	protected void getItems(Intent intent, ArrayList<ReceiptItem> items) {
		if (intent.hasExtra(Extras.desc)
				&& QrCodeFormat.hasFields(intent.getStringExtra(Extras.desc))) {
			Logger.log("getItems - ecommerce");
			Double amount = getAmount();

			LinkedHashMap<String, String> lstParams = QrCodeFormat
					.simpleParse(intent.getStringExtra(Extras.desc));
			String desc;
			if (lstParams.containsKey("desc"))
				desc = lstParams.get("desc");
			else {
				String key = lstParams.keySet().iterator().next();
				desc = lstParams.get(key);
			}
			Logger.log("desc '" + desc + "' amount " + amount);

			items.add(new ReceiptItem(desc, amount, 1));
		} else {
			super.getItems(intent, items);
		}
	}

    private void errorPutReceipt() {
		Logger.log("fault put fiscal data");
        // Calls the parent directly, so this class's success is not entered again and no second
        // upload starts.
        super.success("success but fault put fiscal data");
	}

    public void successPutReceipt() {
		Logger.log("success put fiscal data");
        super.success("success put receipt");
	}

    @Override
    public void success(String desc) {
        Logger.log("success!");
        Logger.log("Extras has receipt4print " + getIntent().hasExtra("receipt4print"));
        Logger.log("Extras has terminalReceipt4print " + getIntent().hasExtra("terminalReceipt4print"));
        Logger.log("getReceiptType() " + getReceiptType());
        // After a card void, the local payment record is deleted, whatever branch follows.
        if (ReceiptType.voidCard.equals(getReceiptType())) {
            String payment = String.valueOf(getPaymentId(getIntent()));
            boolean res = PaymentsProvider.getInstance(getActivity()).delete(payment);
            Logger.log("delete payment " + payment + " after fiscalization " + res);
        }
        // Voids, and intents holding a receipt to print, go straight to the parent. Anything else
        // is uploaded first, and its callbacks then call the parent.
        if (ReceiptType.voidCard.equals(getReceiptType()) || ReceiptType.voidCash.equals(getReceiptType())
                || getIntent().hasExtra("terminalReceipt4print")
            || getIntent().hasExtra("receipt4print")) {
            super.success(desc);
        } else {
            getTaskPutReceipt().execute();
        }
    }


}
