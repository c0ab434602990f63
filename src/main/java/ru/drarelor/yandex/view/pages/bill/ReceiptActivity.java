/*
 * Screen that collects an email or phone number for the receipt and then opens the card reader.
 * Its continue handler requires at least one valid contact, then passes the contacts, the "amount"
 * extra from its intent and a receipt description to ViewLocator.goToCardReader. All setup happens
 * in initView; create is empty.
 */
package ru.drarelor.yandex.view.pages.bill;

import android.app.Activity;
import android.view.View;

import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.components.box.receipt.IReceiptBox;
import ru.drarelor.yandex.R;

public class ReceiptActivity extends AActivity {

	@Override
	protected void create() {
		
	}
	
	@Override
	protected void initView() {
		super.initView();

		// Looked up once and captured by the click listener.
		final IReceiptBox receiptBox = (IReceiptBox)findViewById(R.id.receiptBox);

		findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {

				// Either a valid email or a valid phone number is enough; with neither, a notice
				// is shown and the screen stays.
				boolean hasContacts = receiptBox.emailIsValid() || receiptBox.phoneIsValid();

				if (!hasContacts) {
					Notify.show(ReceiptActivity.this, getString(R.string.enter_email_or_phone_number));
				}
				else {

					Contact[] contact = receiptBox.getValues();

					// If the extra is missing, the amount is 0.
					Double amount = getIntent().getDoubleExtra("amount", 0);

					ViewLocator.goToCardReader(getActivity(), amount, getResources().getString(R.string.receipt_desc), false, contact);


				}
			}
		});

	}	

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.receipt);
	}

	@Override
	protected int getLayout() {
		return R.layout.receipt_sms_act;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	protected Class getClassActivity() {
		return ReceiptActivity.class;
	}


}
