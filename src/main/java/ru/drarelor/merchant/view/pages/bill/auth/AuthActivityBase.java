/*
 * Supplies the shared behaviour of the payment-authorisation screen: layout, title, a default
 * positional auth request, AuthResponse handling, and fault and error handling. Errors either
 * report a result code to an external caller, reopen the card reader, or go home. Back is
 * intercepted with a warning so the payment cannot be abandoned midway. Restoring the activity
 * sends the user home rather than resuming the payment.
 */
package ru.drarelor.merchant.view.pages.bill.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.AuthResponse;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public abstract class AuthActivityBase extends AAsyncActivity {

	@Override
	protected void restore() {
		super.restore();
		goHome();
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.payment);
	}

	@Override
	protected int getLayout() {
		return R.layout.auth_act;
	}

	@Override
	public void showProgress() { }

	@Override
	public void dismissProgress() { }

	@Override
	public ResponseBase sendToService(Object... params) {
		// params is positional: indexes 0 to 6 and 8 are cast to fixed types and index 7 is
		// ignored. Fewer than nine elements or a wrong type throws at runtime.
		return new BillService(getApplicationContext()).auth((String) params[0], (String) params[1], (String) params[2], (Double) params[3], (String) params[4], (Double) params[5], (Double) params[6], (Integer) params[8], getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())));
	}

	@Override
	public void successResult(ResponseBase responseBase) {
		// The success notice appears before the null-bundle check, so it is shown even when
		// navigation is skipped; the casts assume an AuthResponse.
		Notify.show(this, getString(R.string.operation_success));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			getIntent().putExtra(Extras.paymentId, ((AuthResponse) responseBase).auth.id);
			getIntent().putExtra(Extras.authCode, ((AuthResponse) responseBase).auth.authCode);
			getIntent().putExtra(Extras.dateTime, ((AuthResponse) responseBase).dateTime);
            ViewLocator.goToSign(getActivity());
		} else {
			Logger.log("AuthActivityBase bundle is null");
		}
	}

	@Override
	public void faultResult(ResponseBase responseBase) {
		// On dismissal the caller receives try_payment_again along with the current intent.
		Alert.show(getString(R.string.attention), getString(R.string.replay_payment), getString(R.string.ok), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				setResult(APIResult.try_payment_again.code, getIntent());
				finish();
			}
		}, getActivity(), true);
	}

	@Override
	public void errorResult(final ResponseBase response) {
		errorResult(response, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// packageName is checked first, so an external caller gets the error code and AER
				// text even for plug_card_by_chip. Internally, that code reopens the reader with
				// the same startReceipt and goHome flags.
				if(getIntent().hasExtra("packageName")){
					getIntent().putExtra("errorResult", response.result.getAER(getActivity()));
					setResult(response.result.code, getIntent());
					finish();
				} else if (APIResult.plug_card_by_chip.equals(response.result)) {
	        		ViewLocator.goToCardReader(getActivity(), getIntent().getBooleanExtra("startReceipt", false), getIntent().getBooleanExtra(Extras.goHome, false));
	    			finish();
	        	}  else {
					goHome();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Search is swallowed and back shows a warning, both consumed; other keys go to the
		// superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_SEARCH:
				// если нажатие на поиск
				result = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				// если нажатие назад
				Alert.show(getString(R.string.attention), getString(R.string.complete_payment), super.getString(R.string.ok), null, getActivity());
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
}
