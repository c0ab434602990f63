/*
 * Builds the receipt contact list from the phone and email extras. When there are contacts and
 * "isSentReceipt" is not set, it sends them with the payment id through BillService on an AAsync
 * task. The summary is shown after the request succeeds or fails; in all other cases it is shown
 * at once. The summary lists the amount, each contact and, when "offlineSignatureFlag" is set, a
 * queued notice. The continue button and the back key both end the flow through done with the
 * success code.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.uiasync.AAsync;

/**
 * End screen of a payment that does not go to a receipt: the sum paid and where the e-receipt goes.
 * The e-receipt is sent first to the intent's contacts, unless the signature already sent it. OK
 * (or back) ends the flow with success.
 */
public class NotifyActivity extends AActivity {

    @Override
    protected void create() {
        // Phone goes in first as SMS and email second as EMAIL, and each only when its extra
        // exists, so the list has zero, one or two entries.
        final ArrayList<Contact> contacts = new ArrayList<>();
        if (getIntent().hasExtra(Extras.contact_phone))
            contacts.add(new Contact(getIntent().getStringExtra(Extras.contact_phone), Contact.Type.SMS));
        if (getIntent().hasExtra(Extras.contact_email))
            contacts.add(new Contact(getIntent().getStringExtra(Extras.contact_email), Contact.Type.EMAIL));
        // No request is made when there is nobody to send to or the receipt was already sent; the
        // summary is filled in straight away.
        if (contacts.isEmpty() || getIntent().getBooleanExtra("isSentReceipt", false)) {
            show();
            return;
        }
        // show is called in both successResult and errorResult, so the screen always gets its text
        // and button; a failed send only adds an alert on top.
        new AAsync(this) {
            @Override
            public ResponseBase sendToService(Object... data) {
                // The id is taken from the raw extras and turned into text by concatenation, so a
                // number or a string both work. A missing id would become the text "null".
                Object paymentId = getIntent().getExtras().get(Extras.paymentId);
                return new BillService(getApplicationContext()).receipt(paymentId + "", settings.getDeviceId(),
                        HashStore.getHash(getActivity()), contacts.toArray(new Contact[contacts.size()]));
            }

            @Override
            public void successResult(ResponseBase response) {
                show();
            }

            @Override
            public void errorResult(ResponseBase response) {
                // When the response carries no result, the alert falls back to the generic
                // unknown_error text.
                Alert.show(getString(R.string.error),
                        response.result != null ? response.result.getText(getActivity()) : getString(R.string.unknown_error),
                        getString(R.string.ok), null, getActivity());
                show();
            }
        }.execute();
    }

    private void show() {
        // A missing amount extra is formatted as 0, followed by the currency string.
        String text = getString(R.string.notify_payment_done, SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)) + " " + getString(R.string.r));
        // Walks the extra keys in the same phone-then-email order as the contact list, adding one
        // "receipt to" line for each extra that is present.
        for (String contact : new String[]{Extras.contact_phone, Extras.contact_email}) {
            if (getIntent().hasExtra(contact))
                text += "\n" + getString(R.string.notify_receipt_to, getIntent().getStringExtra(contact));
        }
        if (getIntent().getBooleanExtra("offlineSignatureFlag", false))
            text += "\n" + getString(R.string.success_put_to_queue);
        ((TextView) findViewById(R.id.infoView)).setText(text);

        // The listener is only attached here, so while the receipt request is running the continue
        // button does nothing.
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and treated like continue, so leaving this screen always reports the
        // success code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            done();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.payment);
    }

    @Override
    protected int getLayout() {
        return R.layout.notify_act;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }
}
