/*
 * Runs the signature step of a card payment as a small state machine over `SignatureState`:
 * signing, sending, resending after network failures, voiding, and cancelled. `changeState` is the
 * single place that switches the visible boxes. The send, continue and cancel handlers call
 * `execute`, whose argument count tells `sendToService` whether to sign or void. `successResult`
 * and `errorResult` then move to the receipt or notify screens, retry, or enter the cancelled
 * state. Retries share `sendingTime` and `bitmap`, which must be set before the first send.
 */
package ru.drarelor.merchant.view.pages.bill.sign;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.SignResponse;
import ru.drarelor.merchant.business.domain.bill.VoidResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class SignatureActivity extends AAsyncActivity {

    /**
     * This value drives the visible box, the title, the back/language buttons and which progress
     * UI appears; `errorResult` also uses it to tell a failed void from a failed signature.
     */
    private SignatureState currentState;
    /**
     * This is the start of the 5-minute resend window in epoch milliseconds. It comes from the
     * `dateTime` extra when present, so the window may already be partly used, and otherwise from
     * the moment of sending.
     */
    private Long sendingTime;
    /**
     * The captured signature is kept so a resend after a network error reuses exactly the same
     * image.
     */
    private Bitmap bitmap;

    /**
     * `updateView` runs before the boxes are switched, so the back and language buttons already
     * reflect the new state.
     */
    public void changeState(SignatureState newState) {
        Logger.log("SignatureActivity.changeState " + currentState + " -> " + newState);
        Logger.log(getIntent().getExtras());

        currentState = newState;
        updateView();

        switch (currentState) {
            case singing:
            // Voiding keeps the signing box visible. Only a progress dialog from `showProgress`
            // marks that work is running.
            case voiding:
                findViewById(R.id.signingBox).setVisibility(View.VISIBLE);
                findViewById(R.id.sendingBox).setVisibility(View.GONE);
                findViewById(R.id.cancelBox).setVisibility(View.GONE);
                break;

            case sending:
                findViewById(R.id.signingBox).setVisibility(View.GONE);
                findViewById(R.id.sendingBox).setVisibility(View.VISIBLE);
                findViewById(R.id.cancelBox).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.signSendingInfoView)).setText(getString(R.string.sign_sending));
                break;

            // The text shows the time left in the window. For example, 120000 ms after
            // `sendingTime` it shows 180 seconds, formatted by `SystemTools.timeFormat`.
            case resending:
                findViewById(R.id.signingBox).setVisibility(View.GONE);
                findViewById(R.id.sendingBox).setVisibility(View.VISIBLE);
                findViewById(R.id.cancelBox).setVisibility(View.GONE);

                // remaining time of the 5-minute resend window
                ((TextView) findViewById(R.id.signSendingInfoView)).setText(getString(R.string.sign_repeat_sending) + " " +
                        SystemTools.timeFormat((int) (300000L - (new Date().getTime() - sendingTime)) / 1000)
                );
                break;

            case cancel:
                findViewById(R.id.sendingBox).setVisibility(View.GONE);
                findViewById(R.id.signingBox).setVisibility(View.GONE);
                findViewById(R.id.cancelBox).setVisibility(View.VISIBLE);

                // The cancelled box is kept only if the provider still holds a cancelled record
                // for this payment; otherwise the user is sent home.
                Object paymentId = getIntent().getExtras().get(Extras.paymentId);
                PaymentDetail payment = PaymentsProvider.getInstance(getActivity()).getCanceledPayment(paymentId + "");
                if (payment == null)
                    goHome();
                break;
        }
    }

    /**
     * The drawing cache is enabled here so that `onSend` can capture the signature with
     * `getDrawingCache`.
     */
    @SuppressWarnings("unused")
    @Override
    protected void create() {
        ((SignatureView) findViewById(R.id.sign)).setDrawingCacheEnabled(true);

        Bundle bundle = getIntent().getExtras();
        Double amount = bundle.getDouble("amount", 0d);

        TextView companyNameView = (TextView) findViewById(R.id.companyName);
        if (companyNameView != null) {
            Settings settings = new Settings(this);
            companyNameView.setText(settings.getCompany());
        }

        TextView amountView = (TextView) findViewById(R.id.amount);
        // The amount is shown in bold through HTML and formatted with `SystemTools.doubleFormat`.
        // A missing amount extra shows 0.
        amountView.setText(Html.fromHtml(getString(R.string.payment_on_sum) + " <b>" + SystemTools.doubleFormat(amount) + "</b> " + getString(R.string.r_)));

        int attentionInfoView = getResources().getIdentifier("attentionInfoView", "id", this.getPackageName());
        if (attentionInfoView > 0 && findViewById(attentionInfoView) != null) {
            TextView attentionInfoViewTV = (TextView) findViewById(attentionInfoView);
            // The optional attention text depends on the payment type extra and is only filled
            // when the layout has that view.
            attentionInfoViewTV.setText(Html.fromHtml(PaymentTypeConverter.getSignatureInfo((PaymentType)getIntent().getSerializableExtra(Extras.paymentType), getActivity())));
        }

        // The initial state is chosen last, after all the views it toggles have been set up.
        updateState();
    }

    private void updateState() {
        // A caller may reopen the screen directly in a given state through the `state` extra.
        // Anything else starts in signing.
        if (getIntent().hasExtra("state") && getIntent().getSerializableExtra("state") instanceof SignatureState)
            changeState((SignatureState) getIntent().getSerializableExtra("state"));
        else changeState(SignatureState.singing);
    }

    @Override
    protected void updateView() {
        super.updateView();
        int id = getResources().getIdentifier("btnBackPayment", "id", this.getPackageName());
        if (id > 0 && findViewById(id) != null) {
            // Leaving the payment and switching language are allowed only while signing, so both
            // buttons hide in every other state.
            findViewById(id).setVisibility(SignatureState.singing.equals(currentState) ? View.VISIBLE : View.GONE);
        }

        id = getResources().getIdentifier("btnChangeLang", "id", this.getPackageName());
        if (id > 0 && findViewById(id) != null) {
            findViewById(id).setVisibility(SignatureState.singing.equals(currentState) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("SignatureActivity.onResume ");
        Object paymentId = getIntent().getExtras().get(Extras.paymentId);
        // On every resume, a cancelled record for this payment in the provider forces the
        // cancelled state, even if the screen was mid-send.
        PaymentDetail payment = PaymentsProvider.getInstance(getActivity()).getCanceledPayment(paymentId + "");
        Logger.log("GetCanceledPayment: paymentDetail " + payment);

        if (payment != null) {
            changeState(SignatureState.cancel);
        }
    }

    public void onClear(View view) {
        ((SignatureView) findViewById(R.id.sign)).clear();
    }

    public void onSend(View view) {
        SignatureView sign = (SignatureView) findViewById(R.id.sign);
        // An empty pad shows an alert and sends nothing.
        if (!sign.isEmpty()) {
            // The background is set before capture so that the cached bitmap is drawn on white.
            sign.setBackgroundColor(getResources().getColor(R.color.white));
            bitmap = sign.getDrawingCache();

            sendingTime = getIntent().getLongExtra(Extras.dateTime, new Date().getTime());

            changeState(SignatureState.sending);
            Object paymentId = getIntent().getExtras().get(Extras.paymentId);

            // Three arguments select the signing branch of `sendToService`: payment id, auth code
            // and bitmap, in that order.
            execute(paymentId + "", getIntent().getStringExtra(Extras.authCode), bitmap);
        } else
            Alert.show(getString(R.string.attention), getString(R.string.signing_please), getString(R.string.ok), null, getActivity());
    }

    public void onCancelPayment(View view) {
        // The void starts only after the user confirms, and entering the voiding state first makes
        // `showProgress` display the wait dialog.
        ConfirmAlert.show(getString(R.string.confirming), getString(R.string.confirm_void), getString(R.string.yes), getString(R.string.no), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                changeState(SignatureState.voiding);
                Object paymentId = getIntent().getExtras().get(Extras.paymentId);
                // A single argument selects the void branch of `sendToService`.
                execute(paymentId + "");
            }
        }, null, getActivity(), false);
    }

    public void onContinue(View view) {
        ConfirmAlert.show(getString(R.string.attention), getString(R.string.not_signed_info), getString(R.string.ok), getString(R.string.cancel), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Continuing without a signature sends a blank bitmap instead, with the same resend
                // window as onSend.
                Bitmap bmp = BgSignTools.getEmptyBitmap(getActivity());
                // If no blank bitmap can be produced, the user is told they cannot continue and
                // nothing is sent.
                if (bmp != null) {
                    bitmap = bmp;
                    sendingTime = getIntent().getLongExtra(Extras.dateTime, new Date().getTime());
                    Object paymentId = getIntent().getExtras().get(Extras.paymentId);
                    execute(paymentId + "", getIntent().getExtras().getString(Extras.authCode), bmp);
                } else
                    Notify.show(getActivity(), getString(R.string.cannot_continue));
            }
        }, null, getActivity());
    }

    public void onRepeatSend(View view) {
        // Leaves this screen for the repeat-payment flow without touching the stored payment.
        ViewLocator.goToRepeatMakePayment(getActivity());
    }

    public void onCancel(View view) {
        Object paymentId = getIntent().getExtras().get(Extras.paymentId);
        // The local payment record is deleted before going home, so a later `onResume` will not
        // find a cancelled record for it.
        PaymentsProvider.getInstance(getApplicationContext()).delete(paymentId + "");
        goHome();
    }

    @Override
    protected String getTopBarTitle() {
        // The title is computed from `currentState` when it is requested, so it reads "sign" only
        // while signing.
        return SignatureState.singing.equals(currentState) ? getString(R.string.sign_title) : getString(R.string.payment);
    }

    @Override
    protected int getLayout() {
        return R.layout.sign_act;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    @Override
    public void showProgress() {
        // The wait dialog appears only for a void; sending and resending show progress inside the
        // sending box instead.
        if (SignatureState.voiding.equals(currentState))
            WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    public ResponseBase sendToService(Object... data) {
        ResponseBase response;
        PaymentService paymentSrv;
        String paymentId = (String) data[0];

        // The branch is chosen by argument count: one element means void, anything longer means
        // sign with `data[1]` as auth code and `data[2]` as bitmap.
        if (data.length == 1) {
            paymentSrv = new PaymentService(getApplicationContext());

            response = paymentSrv.pVoid(paymentId, settings.getDeviceId(), HashStore.getHash(getActivity()), null);

        } else {
            Bundle bundle = getIntent().getExtras();

            ArrayList<Contact> contacts = new ArrayList<>();
            // Receipt contacts are taken from the phone and email extras, each only when its key
            // is present.
            if(bundle.containsKey(Extras.contact_phone))
                contacts.add(new Contact(bundle.getString(Extras.contact_phone), Contact.Type.SMS));
            if(bundle.containsKey(Extras.contact_email))
                contacts.add(new Contact(bundle.getString(Extras.contact_email), Contact.Type.EMAIL));

            // The array stays null when no contact extra exists, which is passed on to the sign
            // call as is.
            Contact[] array = null;
            if (contacts.size() > 0) {
                array = new Contact[contacts.size()];
                for (int i = 0; i < contacts.size(); i++)
                    array[i] = contacts.get(i);
            }

            BillService billSrv = new BillService(getApplicationContext());
            // The final flag tells the sign request whether the entry point is API3.
            response = billSrv.sign(paymentId, settings.getDeviceId(), (String) data[1], (Bitmap) data[2], array, HashStore.getHash(getActivity()), def.entryPoint == EntryPoint.API3);
        }

        return response;
    }

    @Override
    public void successResult(ResponseBase response) {
        Logger.log("SignatureActivity.successResult " + response);
        // A queued (offline) result is not an error. The user is told and `offlineSignatureFlag`
        // is recorded on the intent before normal success handling continues.
        if (response.result.code == APIResult.success_put_to_queue.code) {
            Notify.showLong(getActivity(), getString(R.string.success_put_to_queue));
            getIntent().putExtra("offlineSignatureFlag", true);
        }

        if (response instanceof VoidResponse) {
            // When started by another package or through API3, the void ends the screen with
            // `payment_canceled` as its result. Otherwise an alert confirms the cancelled amount
            // and then goes home.
            if (getIntent().hasExtra("packageName") || def.entryPoint == EntryPoint.API3) {
                setResult(APIResult.payment_canceled.code);
                finish();
            } else
                Alert.show(
                        getString(R.string.attention),
                        getString(R.string.payment_canceled, SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0d)) + " " + getString(R.string.r)),
                        getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                goHome();
                            }
                        }, getActivity());
        } else {

            Bundle bundle = getIntent().getExtras();
            // `&&` binds tighter than `||`: the receipt screen opens either when `startReceipt` is
            // true, or when the entry point is API3 and the default payment type is card.
            if (bundle != null && bundle.containsKey("startReceipt") && bundle.getBoolean("startReceipt") ||
                    def.entryPoint == EntryPoint.API3 && def.paymentType == PaymentType.card) {
                SignResponse signResponse = (SignResponse) response;
                // The receipt screen is asked to send an e-receipt only if the signature response
                // says none was sent yet.
                ViewLocator.goToPrintOrSendReceipt(getActivity(), true, DefaultValue.doPrinting(getActivity(), def), ReceiptType.card, null, !signResponse.isSentReceipt, true);

                if (signResponse.isSentReceipt)
                    Notify.show(SignatureActivity.this, getString(R.string.receipt_send_to_queue));

            } else {
                // NotifyActivity sends the e-receipt itself unless the signature already sent it.
                getIntent().putExtra("isSentReceipt", response instanceof SignResponse && ((SignResponse) response).isSentReceipt);
                ViewLocator.goToNotify(getActivity());
            }
        }
    }


    @Override
    public void errorResult(final ResponseBase response) {

        // A timeout cancellation from the server goes straight to the cancelled state. Only the
        // three network-type codes below are retried.
        if (response.result.code == APIResult.sign_timeout_payment_canceled.code)
            changeState(SignatureState.cancel);
        else if (response.result.code == APIResult.server_error.code
                || response.result.code == APIResult.connection_timeout.code
                || response.result.code == APIResult.network_is_not_available.code) {

            // A void is not resent: the user sees the network message and the signing box again.
            // A signature keeps resending while the 5-minute window has not run out.
            if (SignatureState.voiding.equals(currentState)) {
                changeState(SignatureState.singing);
                super.errorResult(response);
            } else if ((sendingTime + 300000L - 1000) > new Date().getTime()) {
                changeState(SignatureState.resending);

                Object paymentId = getIntent().getExtras().get(Extras.paymentId);
                execute(paymentId + "", getIntent().getStringExtra(Extras.authCode), bitmap);
            } else changeState(SignatureState.cancel);
        } else
            super.errorResult(response, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ViewLocator.finActivity(getActivity(), getIntent(), response.result.code);
                }
            });
    }

    @Override
    protected Class getClassActivity() {
        return SignatureActivity.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is blocked with a "complete payment" alert unless the caller set `canBack`
                // to true.
                if (!getIntent().getBooleanExtra("canBack", false)) {
                    Alert.show(
                            getString(R.string.attention),
                            getString(R.string.complete_payment),
                            getString(R.string.ok),
                            null,
                            this);
                } else
                    return super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
