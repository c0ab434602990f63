/*
 * Screen where the user enters a payment amount and may pick a fixed tip of 25, 50 or 100 from a
 * radio group. On continue it checks that the amount is non-empty and at least 1, adds the chosen
 * tip when the settings type face is fiz, stores the total as the "amount" extra and opens the
 * receipt screen. Each radio button has both a check-change listener and a click listener, and
 * they share alreadyChecked so that tapping the selected tip again clears it.
 */
package ru.drarelor.yandex.view.pages.bill;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.TypeFace;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.NumberDecimalInput;
import ru.drarelor.yandex.R;

public class PayFizActivity extends AAsyncActivity {

	// Set after a click on a radio button that did not change the check state; a second click then clears the selection
	private boolean alreadyChecked;

	@Override
	protected void create() {

		findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});

		final RadioGroup radioGroup = ((RadioGroup) this.findViewById(R.id.radioGroup));

		final RadioButton rBtn25 = ((RadioButton) this.findViewById(R.id.rb25));
		final RadioButton rBtn50 = ((RadioButton) this.findViewById(R.id.rb50));
		final RadioButton rBtn100 = ((RadioButton) this.findViewById(R.id.rb100));



		final View.OnClickListener radioClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check-change listener fires before the click listener. A click that changed
				// the selection has cleared alreadyChecked, so it only sets it again; a click on
				// the already checked button with alreadyChecked set clears the group. So
				// re-tapping the selected tip removes it.
				if (v.getId() == radioGroup.getCheckedRadioButtonId() && alreadyChecked) {
	                radioGroup.clearCheck();
	            } else {
	                alreadyChecked = true;
	            }
			}
		};

		CompoundButton.OnCheckedChangeListener radioCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				alreadyChecked = false;
			}
		};
		// Both listeners are attached to each of the three buttons; the group itself gets no
		// listener.
		rBtn25.setOnCheckedChangeListener(radioCheckChangeListener);
		rBtn50.setOnCheckedChangeListener(radioCheckChangeListener);
		rBtn100.setOnCheckedChangeListener(radioCheckChangeListener);

		rBtn25.setOnClickListener(radioClickListener);
		rBtn50.setOnClickListener(radioClickListener);
		rBtn100.setOnClickListener(radioClickListener);

	}
	
	private void done() {
		// Cast to NumberDecimalInput but used only as a plain EditText.
		EditText amountInput = ((NumberDecimalInput) findViewById(R.id.amountInput));

		
		// An empty field is not parsed; instead it gets focus, a prompt is shown and the soft
		// keyboard is forced open.
		if (amountInput.getText().length() > 0) {

			double amount = SystemTools.tryParse(amountInput.getText().toString());

			// Amounts below 1 raise an alert and refocus the field; for example "0.5" is rejected
			// and "1" passes.
			if (amount >= 1) {

                // Only the fiz type face continues; for any other, a valid amount leads to no
                // further action.
                if (TypeFace.fiz.equals(settings.getTypeFace())) {

					int tips = 0;
					RadioGroup radioGroup = ((RadioGroup) this.findViewById(R.id.radioGroup));
					int id = radioGroup.getCheckedRadioButtonId();
					// getCheckedRadioButtonId returns -1 when nothing is checked, so tips stays 0.
					// For example, 200 with rb50 checked gives 250.
					if (id > 0) {
						if (id == R.id.rb25)
							tips = 25;
						else if (id == R.id.rb50)
							tips = 50;
						else if (id == R.id.rb100)
							tips = 100;

					}
					amount = amount + tips;
					// Written to this activity's own intent under the same key that
					// ReceiptActivity reads as a double.
					getIntent().putExtra("amount", amount);
					ViewLocator.goToReceipt(getActivity());

				}
			} else {
				Alert.show(getString(R.string.attention), getString(R.string.amount_must_be_more_one), getString(R.string.ok), null, getActivity());
				amountInput.requestFocus();
			}
		} else {
            amountInput.requestFocus();
			Notify.showLong(getActivity(), getString(R.string.enter_amount));
			// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		}
	}	

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.payment_title);
	}

	@Override
	protected int getLayout() {
		return R.layout.pay_act_fiz;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected Class getClassActivity() {
		return PayFizActivity.class;
	}

	/**
	 * This screen starts no background request, so the AAsyncActivity hooks below do nothing and
	 * sendToService returns null.
	 */
	@Override
	public void showProgress() {
		
	}

	@Override
	public void dismissProgress() {
		
	}

	@Override
	public ResponseBase sendToService(Object... params) {
		return null;
	}

	@Override
	public void successResult(ResponseBase response) {
		
	}


}
