/*
 * Changes the PIN. When no PIN is set up, it sends the user to activation instead. Otherwise a
 * correct current code moves focus to the new-code field, and the button, or entry of the new code
 * when there is no button, calls setup. setup checks the current code again and requires four
 * characters. It then re-encrypts the stored hash under the new PIN through HashStore and returns
 * home after a confirmation alert.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.IInput;
import ru.drarelor.merchant.view.components.fields.OnCodeInputListener;

public class ChangePinActivity  extends ALocationActivity {
	
	IInput currentCode;
	IInput newCode;

	@Override
	protected void create() {
		currentCode = (IInput)findViewById(R.id.pinInput);
		newCode = (IInput)findViewById(R.id.newPinInput);
		final View btnChange = findViewById(R.id.button1);

		if (!settings.isSetupPin()) {
			ViewLocator.goToActivation(getActivity(), true);
		} else {
			currentCode.setCodeInputListener(new OnCodeInputListener() {
				@Override
				public void onChanged(String value) {
					// isCurrentCode shows its own alert on failure, so this only handles the
					// success case.
					if (isCurrentCode(value)) {
						newCode.focus(); 
					}
					
				}
			});
			if (btnChange == null) {
				newCode.setCodeInputListener(new OnCodeInputListener() {
					@Override
					public void onChanged(String arg0) {
						setup();
					}
				});
			} else {
				btnChange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setup();
					}
				});
			}
		}
	}
	
	private void setup() {
		// The current code is checked again here because the new code can be submitted without the
		// first listener having passed.
		if (settings.isSetupPin() && !isCurrentCode(currentCode.getValue())) {
			return;
		}
		// A length of 4 is the only check made on the new PIN.
		if(newCode.getValue().length()!=4){
			Alert.show(getString(R.string.attention), getString(R.string.code_describe), getString(R.string.ok), new Handler() {
	        	 @Override
	        	 public void handleMessage(Message msg) {
	        		 newCode.focus();
	        	 }
	        }, this);
		} else {
			try {
				// getHash decrypts the stored hash with this intent's "Pin" extra, and createHash
				// encrypts that result under the new PIN and stores it.
				HashStore.createHash(getActivity(), HashStore.getHash(getActivity()), newCode.getValue());
				setUpPin(newCode.getValue());
				Alert.show(getString(R.string.info), getString(R.string.pin_changed_success), getString(R.string.ok), new Handler() {
		        	 @Override
		        	 public void handleMessage(Message msg) {
		        		 goHome();
		        	 }
					}, getActivity());
			} catch (Exception e) {
				Alert.show(getString(R.string.error), getString(R.string.cannot_setup_hash), getString(R.string.ok), null, getActivity());
			}
		}
	}

	private boolean isCurrentCode(String value) {
		// The check uses the field's current text, not the value argument, against the encrypted
		// hash in settings. On failure, the alert clears the field when it is dismissed.
		boolean isValid = value.length() == 4 && HashStore.check(this, currentCode.getValue(), settings.getEncryptHash());
		if (!isValid) {
			Alert.show(getString(R.string.attention), getString(R.string.current_code_wrong), getString(R.string.ok), new Handler() {
	        	 @Override
	        	 public void handleMessage(Message msg) {
	        		 currentCode.clear();
	        	 }
				}, this);
		}
		return isValid;
	}
	
	@Override
	protected String getTopBarTitle() {
		return getString(R.string.enter_pin_title);
	}

	@Override
	protected int getLayout() {
		return R.layout.change_pin;
	}
	
	@Override
	protected AActivity getActivity() {
		return this;
	}

}
