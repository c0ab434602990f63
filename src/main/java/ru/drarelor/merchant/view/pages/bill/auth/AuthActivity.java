/*
 * Shows the amount and description of a pending payment, then calls execute() to send it; the
 * request itself is built in sendToService and the response is routed in successResult. The intent
 * is the shared state: its extras choose the request (refund, chip, magstripe, plain track or
 * cash), and successResult writes the payment identifiers back into the same intent. The API3
 * branch later hands that intent to setResult. The screen is kept on and woken before anything
 * else so a waiting customer can see it.
 */
package ru.drarelor.merchant.view.pages.bill.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.AuthMode;
import ru.drarelor.merchant.business.domain.bill.AuthResponse;
import ru.drarelor.merchant.business.domain.bill.PayCashResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.geo.Loc;
import ru.drarelor.merchant.geo.LocationUtils;
import ru.drarelor.merchant.utils.IntentExtras;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class AuthActivity extends AuthActivityBase {

	@Override
	protected void create(){
		// Window flag failures are only logged, so the rest of setup still runs.
		try {
			Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     	} catch(Exception e) {
     		Logger.log(e);
     	}

        // установка значений
        Intent intent = getIntent();
        if (intent != null) {
            Bundle params = intent.getExtras();
            if (params != null) {
                // сумма
                String amount = SystemTools.doubleFormat(params.getDouble("amount"));
                // getIdentifier returns 0 for an unknown name, so the checks let a layout without
                // this view skip it silently.
                int amountViewId = getActivity().getResources().getIdentifier("sumView", "id", getActivity().getPackageName());
                if (amountViewId > 0 && findViewById(amountViewId) != null) {
                    ((TextView) findViewById(amountViewId)).setText(amount);
                }

                // описание
                String desc = params.getString(Extras.desc);
                int descViewId = getActivity().getResources().getIdentifier("descView", "id", getActivity().getPackageName());
                if (descViewId > 0 && findViewById(descViewId) != null) {
                    ((TextView) findViewById(descViewId)).setText(desc);
                }

                // The refund flag is always false here, even when a paymentId extra later sends
                // the request down the refund path.
                int exclamationBoxId = getActivity().getResources().getIdentifier("authExclamationBox", "id", getActivity().getPackageName());
                if (exclamationBoxId > 0 && findViewById(exclamationBoxId) != null) {
                	((AuthExclamationBox)findViewById(exclamationBoxId)).update(def.paymentType, settings.getReaderType(), false);
                }
                // The request only starts when both the intent and its extras exist; otherwise the
                // screen stays idle.
                execute();
            }
        }
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void showProgress() { }

	@Override
	public void dismissProgress() { }

	@Override
	public ResponseBase sendToService(Object... params) {
        String deviceId = settings.getDeviceId();
        String securityKey = HashStore.getHash(getActivity());
        Loc loc = LocationUtils.getCurrentLocation(getApplicationContext());
        // Extras are read without a null check; create calls execute only after confirming they
        // exist.
        Bundle extras = getIntent().getExtras();
        String desc = IntentExtras.getDescription(getApplicationContext(), getIntent());
        Double amount = extras.getDouble("amount", 0d);
		String track = extras.getString(Extras.track);
		ResponseBase result;
		ReaderType readerType = ReaderType.valueOf(settings.getReaderType());
		// The order of these checks matters. A serialNumber means a card reader; within that,
		// paymentId means a refund even when aesKeyVersion is also present. aesKeyVersion alone
		// means chip data, and otherwise it is a magstripe read keyed by aesMsKeyVersion. Without
		// a serialNumber, a track still goes to plain auth, and with no track the payment is cash.
		if (extras.containsKey("serialNumber")) {
			String serialNumber = extras.getString("serialNumber");
			if(getIntent().hasExtra(Extras.paymentId)){
				String ksn = extras.getString("aesKeyVersion");
				// The refund call takes the raw settings reader type, while the auth calls send
				// readerType.value().
				result = new PaymentService(getApplicationContext()).refundWithCard(getIntent().getStringExtra(Extras.paymentId), deviceId, securityKey, amount, desc, track, serialNumber, ksn, settings.getReaderType());
			} else if(extras.containsKey("aesKeyVersion")){
				String rsaKeyVersion = extras.getString("rsaKeyVersion");
				String ksn = extras.getString("aesKeyVersion");
				// The mode is pin only when the pin_ok extra is true, otherwise sign. vat falls
				// back to the app default rate, and the last flag is true only for the API3 entry
				// point.
				result = new BillService(getApplicationContext()).authEmvData(deviceId, securityKey, track, serialNumber, ksn, rsaKeyVersion, amount, desc, loc.lat, loc.lon, readerType.value(), getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())), getIntent().getBooleanExtra("pin_ok", false)?AuthMode.pin:AuthMode.sign, def.entryPoint == EntryPoint.API3);
			} else {
				String ksn = extras.getString("aesMsKeyVersion");
				result = new BillService(getApplicationContext()).auth(deviceId, securityKey, track, amount, desc, ksn, serialNumber, loc.lat, loc.lon, readerType.value(), getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())));
			}
		} else if (getIntent().hasExtra(Extras.track)) {
			result = new BillService(getApplicationContext()).auth(deviceId, securityKey, track, amount, desc, loc.lat, loc.lon, readerType.value(), getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())));
		} else {
			// A missing deposit extra defaults to 0.
			result = new BillService(getApplicationContext()).cashPayment(deviceId, securityKey, amount, extras.getDouble(Extras.deposit, 0d), desc, loc.lat, loc.lon, getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())), def.entryPoint == EntryPoint.API3);
		}
		return result;
	}

	@Override
	public void successResult(ResponseBase responseBase) {
		// Only AuthResponse and PayCashResponse are handled here; any other response type does
		// nothing.
		if(responseBase instanceof AuthResponse){
			Notify.show(this, getString(R.string.operation_success));
			// The results go onto this activity's own intent, so later code calling getIntent() or
			// setResult with it carries them.
			getIntent().putExtra(Extras.paymentId, ((AuthResponse) responseBase).auth.id);
			getIntent().putExtra(Extras.authCode, ((AuthResponse) responseBase).auth.authCode);
			getIntent().putExtra(Extras.dateTime, ((AuthResponse) responseBase).dateTime);
	        ViewLocator.goToSign(getActivity());
		} else if(responseBase instanceof PayCashResponse){
			PayCashResponse response = (PayCashResponse) responseBase;
			// An online result stores the auth id under two keys. An offline result, with no auth,
			// stores the offline number and device time instead.
			if(response.auth != null){
				getIntent().putExtra("transactionId", response.auth.id);
				getIntent().putExtra(Extras.paymentId, response.auth.id);
			} else {
				getIntent().putExtra(Extras.offlineNumber, response.offlineNumber);
				getIntent().putExtra(Extras.offlinePaymentDateTime, response.deviceDateTime);
			}
			// Printing takes priority. Otherwise, API3 returns success straight to the caller;
			// failing that, an alert is shown and its dismissal either finishes with a result
			// (when packageName is present) or goes home.
			if(DefaultValue.doPrinting(getActivity(), def)){
	        	ViewLocator.goToPrintOrSendReceipt(getActivity(), true, true, ReceiptType.cash, null, false, false);
			} else if (def.entryPoint == EntryPoint.API3) {
				setResult(APIResult.success.code, getIntent());
				finish();
            } else {
	            // For an amount of 150 the text reads the payment prefix, the doubleFormat output
	            // of 150, the currency string, then a second line.
	            Alert.show(getString(R.string.info), getString(R.string.payment_on_sum) + " " + SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0d)) + " " + getString(R.string.r) +" \n" + getString(R.string.payment_on_sum_held2), getString(R.string.ok), new Handler(){
	    			@Override
	    			public void handleMessage(Message msg_){
	    				if(getIntent().hasExtra("packageName")){
	    					ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
	    				} else {
	    					ViewLocator.goHome(getActivity());
	    				}
	    			}
	    		}, getActivity());
            }
		}
	}
}
