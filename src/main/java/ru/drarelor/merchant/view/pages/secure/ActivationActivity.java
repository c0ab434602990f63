/*
 * Activates the app with an order number and an activation code. The activate button, or code
 * entry itself when the layout has no button, runs validate. It then asks for phone-state and
 * storage permissions and starts the base class's asynchronous request. sendToService sends the
 * order number, the code and device details, and successResult moves on to PIN setup. Backing out,
 * the wait dialog's handler, or a returning activity result each end in one of three ways,
 * depending on whether a "packageName" extra was passed and whether a device id is already stored.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.secure.ActivationResponse;
import ru.drarelor.merchant.business.services.SecureServices;
import ru.drarelor.merchant.common.ga.Analytics;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.PermissionTools;
import ru.drarelor.merchant.utils.updateapp.CheckUpdate;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.fields.IInput;
import ru.drarelor.merchant.view.components.fields.OnCodeInputListener;

public class ActivationActivity extends AAsyncActivity {

	/**
	 * Request code passed to requestPermissions for both permissions at once.
	 */
	private  static final  int PERMISSION_ALL = 1001;

	
	protected IInput activationCodeInput;
	
	/**
	 * Stays null when the layout has no numDogInput view; validate and getNumOrder then skip it.
	 */
	private IInput numOrderInput;
	
	protected void create() {
		((TextView) findViewById(R.id.textView3)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.textView3)).setText(Html.fromHtml(getString(R.string.lbl_act) + (getIntent().hasExtra("phone") ? getIntent().getStringExtra("phone") : "")));
		// The button is optional in the layout; without it, activation fires from the code input
		// listener below.
		final View btnActivate = findViewById(R.id.button1);
		if (btnActivate != null) {
			btnActivate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					activation();
				}
			});
		}

		// Looked up by name so that a layout without this view still works; getIdentifier returns
		// 0 when no such id exists.
		int numOrderInputId = getActivity().getResources().getIdentifier("numDogInput", "id", getActivity().getPackageName());
		if (numOrderInputId > 0) {
			numOrderInput = (IInput) findViewById(numOrderInputId);
		}

		activationCodeInput = (IInput) findViewById(R.id.actCodeInput);
		activationCodeInput.setCodeInputListener(new OnCodeInputListener() {
			public void onChanged(String value) {
				// Submits automatically only when there is no button, so layouts with a button
				// wait for the tap.
				if (btnActivate == null) {
					activation();
				}
			}
		});
		
		CheckUpdate.needUpdate(getActivity());
	}

	protected boolean validate() {
		// With the needInstallUpdate extra set, activation is blocked and the update check runs
		// again instead.
		if (getIntent().getBooleanExtra("needInstallUpdate", false)) {
			CheckUpdate.needUpdate(getActivity());
			return false;
		}

		boolean isError = false;
		Integer numOrder = getNumOrder();
		// A missing, unparseable or 0 order number counts as empty, but only when the input field
		// exists. With no field and no extra, validation passes with a null order number.
		if ((numOrder == null || numOrder == 0) && numOrderInput != null) {
			numOrderInput.setWrong(getString(R.string.enter_num_contract));
			numOrderInput.focus();
			isError = true;
		}
		String actCode = activationCodeInput.getValue();
		if (actCode.length() == 0) {
			activationCodeInput.setWrong(getString(R.string.enter_act_code));
			// Focus goes to the first field in error: the order field if it failed, otherwise the
			// code field.
			if (!isError) {
				activationCodeInput.focus();
			}
			isError = true;
		}
		return isError ? false : true;
	}


	/**
	 * The "numOrder" intent extra takes precedence over the input field. Parse failures are logged
	 * and return null, so "12a" gives null while "0042" gives 42.
	 */
	protected Integer getNumOrder() {
		try {
			String numApp = null;
			if (getIntent().hasExtra("numOrder")) {
				numApp = getIntent().getExtras().getString("numOrder");
			}
			if (numApp == null && numOrderInput != null) {
				numApp = numOrderInput.getValue();
			}
			if (numApp != null && numApp.length() > 0) {
				return Integer.parseInt(numApp);
			}

		} catch (Exception e) {
			Logger.log(e);
		}
		return null;
	}

	protected Integer getActivationCode() {
		// Unlike getNumOrder, this parse does not catch errors; validate only checks that the code
		// is non-empty.
		return Integer.parseInt(activationCodeInput.getValue());
	}

	protected String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading this needs READ_PHONE_STATE, which activation requests before execute runs.
		return telephonyManager.getDeviceId();
	}

	protected String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	protected String getVersion() {
		return String.valueOf(android.os.Build.VERSION.RELEASE);
	}

	protected String getDeviceID() {
		return android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.activation);
	}

	@Override
	protected int getLayout() {
		return R.layout.activation_act;
	}
	
	@Override
	public void showProgress() {
		// The handler passed to the wait dialog calls finActivity whenever it receives a message.
		WaitAlert.show(null, getString(R.string.please_wait), false, getActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				finActivity();
			}
		});
	}

	@Override
	public void dismissProgress() {
		WaitAlert.hide();
	}

	private void activation() {
		if(validate()){
			// If either permission is missing, both are requested together, and the result comes
			// back through permissionGranted.
			String[] PERMISSIONS = {
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};
			if(!PermissionTools.hasPermissions(getActivity(), PERMISSIONS)){
				ActivityCompat.requestPermissions( this, PERMISSIONS, PERMISSION_ALL );
			}else{
				execute();
			}
		}
	}

	@Override
	protected void permissionGranted(int requestCode) {
		// Starts the request once permissions are granted; the request code is not checked.
		execute();
	}

	@Override
	public ResponseBase sendToService(Object... requestParams) {
		final SecureServices service = new SecureServices(getActivity());
		return service.activate(getNumOrder(), getActivationCode(), getIMEI(), getDeviceModel(), getVersion(), getDeviceID());
	}
	
	@Override
	public void successResult(ResponseBase baseResponse) {
		Analytics.getInstance(getApplicationContext()).send("ACTIVATION"); 
		final ActivationResponse response = (ActivationResponse) baseResponse;
		// The hash from the response is handed to the PIN setup screen. This activity stays open
		// only when it was started with a "packageName" extra.
		ViewLocator.goToSetupPin(getActivity(), response.model.hash);
		if (!getIntent().hasExtra("packageName")) {
			finish();
		}
	}

	@Override
	protected AActivity getActivity() {
		return this;
	}
	
	private void finActivity() {
		// With a "packageName" extra, only the cancel_activation result code is set; this branch
		// does not finish the activity.
		if (getIntent().hasExtra("packageName")) {
			setResult(APIResult.cancel_activation.code);
		} else if (settings.getDeviceId() == null) {
			moveTaskToBack(true);
			((IApp) getApplication()).kill(null);
			Logger.log("EXIT");
		} else {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same three-way ending as finActivity, except the caller receives the returned resultCode
		// instead of cancel_activation.
		if (getIntent().hasExtra("packageName")) {
			setResult(resultCode);
		} else if (settings.getDeviceId() == null) {
			moveTaskToBack(true);
			((IApp) getApplication()).kill(null);
			Logger.log("EXIT");
		} else {
			finish();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch(keyCode)
	    {
	        case KeyEvent.KEYCODE_BACK:
	        	 // finActivity runs before the default back handling in super.
	        	 finActivity();
		        break;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
}
