/*
 * Collects where a finished payment's receipt should go and acts on the user's choice: send it
 * electronically, print it, or skip it. `create` wires the buttons that exist in the current
 * layout. Each button builds a task through `getTaskSendEReceipt`, which calls the bill service
 * only when contacts were supplied. Its success and error handlers then branch on the chosen
 * `Action` to finish the screen, open activation or open the print screen. The e-receipt button
 * goes through `sendReceipt` first, which validates the phone and email fields before any task
 * starts.
 */
package ru.drarelor.merchant.view.pages.bill.receipt;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.components.box.receipt.IReceiptBox;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.APhone;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.uiasync.AAsync;
import ru.drarelor.merchant.view.uiasync.Task;

public class ReceiptActivity extends ALocationActivity {

    /**
     * Picked by the button pressed. Only `sendEReceipt` carries contacts; `printReceipt` and
     * `skip` are started with null contacts, so their task resolves locally to success.
     */
    public enum Action {
        sendEReceipt, printReceipt, skip
    }

    /**
     * Set once in `create` from the optional `fiscalization` extra and passed unchanged to the
     * print screen; it stays null when that extra is absent.
     */
    FiscalizationType fiscalizationType = null;

    @SuppressWarnings("unused")
    @Override
    protected void create() {

        final Bundle bundle = getIntent().getExtras();
        // Without extras, `create` returns before any listener is attached, so only the back key
        // still works on this screen.
        if (bundle == null) {
            Logger.log("ReceiptActivity bundle is null");
            return;
        }

        if (bundle.containsKey("fiscalization"))
            fiscalizationType = (FiscalizationType) bundle.get("fiscalization");

        PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);
        // A missing payment type is treated as card, and that value drives both the exclamation
        // box and the info box below.
        if (paymentType == null)
            paymentType = PaymentType.card;

        // The view is looked up by name rather than by `R.id`, so layouts without it still load.
        // `getIdentifier` returns 0 for an unknown name, which is why the `> 0` check guards each
        // lookup.
        int viewId = getResources().getIdentifier("receiptBox", "id", this.getPackageName());
        if (viewId > 0) {
            View phoneView = findViewById(viewId);
            // The receipt box is either a single phone field or a combined box with phone and
            // email. Fields are prefilled only from extras that are present.
            if (phoneView instanceof APhone) {
                APhone phone = (APhone) phoneView;
                if (bundle.containsKey("phone"))
                    phone.setValue(bundle.getString("phone"));
            } else if (phoneView instanceof IReceiptBox) {
                IReceiptBox receiptBoxView = (IReceiptBox) phoneView;
                if (bundle.containsKey("phone"))
                    receiptBoxView.setPhone(bundle.getString("phone"));
                if (bundle.containsKey("email"))
                    receiptBoxView.setEmail(bundle.getString("email"));
            }
        }


        viewId = getResources().getIdentifier("receiptExclamationBox", "id", this.getPackageName());
        if (viewId > 0 && findViewById(viewId) != null) {
            ReceiptExclamationBox exclamationView = (ReceiptExclamationBox) findViewById(viewId);
            exclamationView.update(paymentType);
        }

        viewId = getResources().getIdentifier("receiptInfoBox", "id", this.getPackageName());
        if (viewId > 0 && findViewById(viewId) != null) {
            // The amount defaults to 0 when its extra is missing, and `receiptType` is null if its
            // extra was never put.
            Double amount = bundle.getDouble("amount", 0d);
            ReceiptType receiptType = (ReceiptType) getIntent().getSerializableExtra("receiptType");
            ReceiptInfoBox infoView = (ReceiptInfoBox) findViewById(viewId);
            infoView.update(amount, receiptType, paymentType);
        }

        // `button1` is referenced through `R.id` directly, so every layout used for this screen
        // must contain it.
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReceipt();
            }
        });

        viewId = getResources().getIdentifier("button2", "id", this.getPackageName());
        if (viewId > 0 && findViewById(viewId) != null)
            findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip passes no contacts, so the task makes no network call and
                    // `successResult` falls through to `finishActivity`.
                    getTaskSendEReceipt(Action.skip, null).execute();
                }
            });

        viewId = getResources().getIdentifier("btnPrint", "id", this.getPackageName());
        if (viewId > 0 && findViewById(viewId) != null) {
            // Printing is offered when a DPP250 is configured and the OFD registration status is
            // `REGISTERED`, or when a print device is configured at all. Otherwise the button is
            // hidden.
            if ((settings.isDpp250Configured() && def.ofdRegistrationStatus == OFDStatus.REGISTERED) ||
                    DeviceSettings.isDeviceConfigured(getApplicationContext())) {
                Logger.log("printer configured");
                findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getTaskSendEReceipt(Action.printReceipt, null).execute();
                    }
                });
                findViewById(viewId).setVisibility(View.VISIBLE);
            } else {
                Logger.log("printer is not configured");
                findViewById(viewId).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Validates the receipt box before any network call. Failures mark the offending field and
     * move focus to it instead of starting the task.
     */
    private void sendReceipt() {
        int receiptBox = getResources().getIdentifier("receiptBox", "id", this.getPackageName());
        if (receiptBox > 0) {
            View view = findViewById(receiptBox);
            if (view instanceof APhone) {
                APhone phoneView = (APhone) view;
                if (phoneView.isValid())
                    getTaskSendEReceipt(Action.sendEReceipt, new Contact[]{new Contact(phoneView.getPhone(), Contact.Type.SMS)}).execute();
                else {
                    phoneView.setError(getString(R.string.enter_phone_number));
                    phoneView.phoneRequestFocus();
                }
            } else if (view instanceof IReceiptBox) {
                IReceiptBox receiptBoxView = (IReceiptBox) view;
                // Each field must be either empty or valid. For example, an empty email with a
                // 9-digit phone that fails `phoneIsValid` sets the phone error. An empty email
                // with a valid phone proceeds to send.
                if (receiptBoxView.emailIsEmpty() || receiptBoxView.emailIsValid()) {
                    if (receiptBoxView.phoneIsEmpty() || receiptBoxView.phoneIsValid()) {
                        // Reached when both fields are empty, because each empty check passes.
                        // Neither field is valid then, so the user is asked for at least one
                        // contact.
                        if (!receiptBoxView.phoneIsValid() && !receiptBoxView.emailIsValid()) {
                            Notify.show(ReceiptActivity.this, getString(R.string.enter_email_or_phone_number));
                            return;
                        }

                        // `getValues` supplies the contacts for the filled fields; a non-null
                        // array is what makes the task call the server.
                        getTaskSendEReceipt(Action.sendEReceipt, receiptBoxView.getValues()).execute();
                    } else {
                        receiptBoxView.setPhoneError(getString(R.string.phone_number_is_wrong));
                        receiptBoxView.phoneRequestFocus();
                    }
                } else {
                    receiptBoxView.setEmailError(getString(R.string.email_is_wrong));
                    receiptBoxView.emailRequestFocus();
                }
            } else
                Logger.log("cannot found view by id");

        }
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.receipt);
    }

    @Override
    protected int getLayout() {
        return R.layout.receipt_act;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    private void finishActivity() {
        // Every exit from this screen, including skip and back, reports the success code to the
        // caller.
        ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
    }

    @Override
    protected Class getClassActivity() {
        return ReceiptActivity.class;
    }

    /**
     * Builds, but does not start, the task; callers chain `execute()`. `action` decides the
     * outcome handling and `contacts` decides whether the service is called.
     */
    public Task getTaskSendEReceipt(final Action action, final Contact[] contacts) {
        return new Task(new AAsync(getActivity()) {
            @Override
            public ResponseBase sendToService(Object... data) {
                ResponseBase response;

                // Contacts are non-null only on the e-receipt path. The other actions produce a
                // local success response without touching the network.
                if (contacts != null) {
                    Object paymentId = getActivity().getIntent().getExtras().get(Extras.paymentId);
                    BillService billSrv = new BillService(getApplicationContext());

                    // The payment id extra is turned into text by concatenation, so the receipt
                    // request works whatever type the id was stored as.
                    response = billSrv.receipt(paymentId + "", settings.getDeviceId(), HashStore.getHash(getActivity()), contacts);
                } else response = new ResponseBase().Result(APIResult.success);

                return response;
            }

            @Override
            public void successResult(ResponseBase response) {
                // After a successful send the screen finishes with a queued notice. Print opens
                // the print screen and leaves this activity open; skip finishes.
                switch (action) {
                    case sendEReceipt:
                        Notify.show(getActivity(), getString(R.string.receipt_send_to_queue));
                        finishActivity();
                        break;
                    case printReceipt:
                        ViewLocator.goToPrintOrSendReceipt(getActivity(), true, true, (ReceiptType) getIntent().getSerializableExtra("receiptType"), fiscalizationType, false, false);
                        break;
                    default:
                        finishActivity();
                        break;
                }
            }

            @Override
            public void errorResult(ResponseBase response) {
                switch (action) {
                    case sendEReceipt:
                        // A reactivation result sends the user to activation; other failures show
                        // an alert unless the entry point is API3. In both cases the screen stays
                        // open so the user can retry.
                        if (response.result != null && APIResult.need_reactivation.code == response.result.code)
                            ViewLocator.goToActivation(getActivity(), false);
                        else if (def.entryPoint != EntryPoint.API3)
                            Alert.show(
                                    getString(R.string.error),
                                    response.result != null ? response.result.getText(getActivity()) : getString(R.string.unknown_error),
                                    getString(R.string.ok), null, getActivity());
                        break;
                    // Print reaches the print screen even on error, which is possible because its
                    // task never calls the server.
                    case printReceipt:
                        ViewLocator.goToPrintOrSendReceipt(ReceiptActivity.this, true, true, (ReceiptType) getIntent().getSerializableExtra("receiptType"), fiscalizationType, false, false);
                        break;
                    default:
                        finishActivity();
                        break;
                }
            }
        }, getActivity());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back does not just close the screen: it finishes through `finishActivity`, so
                // the caller still receives the success code.
                finishActivity();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // The search key is consumed and does nothing.
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
