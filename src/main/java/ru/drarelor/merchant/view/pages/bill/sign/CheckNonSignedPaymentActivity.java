/*
 * Takes one unsigned payment from PaymentsProvider and shows its amount, date and description, or
 * goes home at once if there is none. Sign opens the signature screen in the singing state with
 * the payment's details and closes this screen. Cancel asks for confirmation, then runs the
 * AAsyncActivity request. That request voids the payment through PaymentService using the device
 * id and stored hash, with a wait dialog shown during it. On success, a notice gives the cancelled
 * sum and the app goes home.
 */
package ru.drarelor.merchant.view.pages.bill.sign;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Shows an authorised payment that was left without a signature: the user signs it now or cancels
 * (voids) it. The main menu leads here again while such payments remain.
 */
public class CheckNonSignedPaymentActivity extends AAsyncActivity {

    private PaymentDetail payment;

    @Override
    protected void create() {
        // Which payment comes back, when several are unsigned, is left to the provider; this
        // screen handles just the one it gets.
        payment = PaymentsProvider.getInstance(getApplicationContext()).getPayment();
        if (payment == null) {
            // The return matters: everything below reads fields of payment and would fail on null.
            goHome();
            return;
        }
        ((TextView) findViewById(R.id.infoView)).setText(getString(R.string.non_signed_payment_info,
                SystemTools.doubleFormat(payment.amount) + " " + getString(R.string.r),
                SystemTools.formatDateTime("dd.MM.yyyy HH:mm", payment.dateTime),
                payment.description != null ? payment.description : ""));

        findViewById(R.id.btnSign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed as text and the time as epoch milliseconds, so payment.dateTime
                // must not be null here.
                ViewLocator.goToSign(getActivity(), String.valueOf(payment.id), payment.amount, payment.description,
                        payment.authCode, payment.dateTime.getTime(), SignatureState.singing);
                // Finishing keeps this screen from sitting behind the signing screen in the back
                // stack.
                finish();
            }
        });

        findViewById(R.id.btnCancelPayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmAlert.show(getString(R.string.confirming), getString(R.string.confirm_void), getString(R.string.yes), getString(R.string.no), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The id goes through execute as the only parameter and reaches
                        // sendToService as params[0]. The "no" button's handler is null.
                        execute(String.valueOf(payment.id));
                    }
                }, null, getActivity(), false);
            }
        });
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        // params[0] is cast to String, so every execute call on this screen must pass the id
        // string first.
        return new PaymentService(getApplicationContext()).pVoid((String) params[0], settings.getDeviceId(), HashStore.getHash(getActivity()), null);
    }

    @Override
    public void successResult(ResponseBase response) {
        // Only success is handled here; error results are left to AAsyncActivity's default
        // handling.
        Notify.show(getActivity(), getString(R.string.payment_canceled, SystemTools.doubleFormat(payment.amount) + " " + getString(R.string.r)));
        goHome();
    }

    @Override
    public void showProgress() {
        WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.non_signed_payment_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.check_non_signed_payment_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
