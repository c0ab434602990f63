/*
 * Shows a past payment's id, date and amount from the intent extras and collects a refund amount
 * and reason. When btnRun is clicked, the input is checked first. Then the refund either goes to
 * the card reader or is sent through execute(), whose five arguments reach sendToService as
 * params[0] to params[4] in the same order. sendToService picks a cash refund or a card refund by
 * the paymentType extra. successResult stores the refund details in the intent and then opens
 * receipt printing or finishes with the success code. showProgress and dismissProgress show and
 * hide a wait dialog around the request.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.RefundResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.fields.AInput;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 Page with details to cancel the payment that comes before
 */
public class RefundActivity extends AAsyncActivity {

    //<editor-fold desc="Утилиты">

    /**
     Layout creation & menu bar field display
     */
    protected void create() {
        Intent intent = getIntent();

        String paymentId = intent.getStringExtra(Extras.paymentId);
        // The date extra is formatted as day.month.year, hour:minute; for example 5 March 2021 at
        // 14:07 shows as 05.03.2021, 14:07.
        Date paymentDateTime = (Date) intent.getSerializableExtra(Extras.date);
        // A missing amount extra reads as 0, and the refund limit check below compares against
        // this same intent value.
        Double amount = intent.getDoubleExtra("amount", 0);

        LinearLayout main = (LinearLayout) findViewById(R.id.mainBox);
        main.addView(Builder.create(getActivity(),
                getString(R.string.payment_id),
                paymentId, false));
        main.addView(Builder.create(getActivity(), getString(R.string.date_time),
                SystemTools.formatDateTime("dd.MM.yyyy, HH:mm", paymentDateTime), false));

        main.addView(Builder.create(getActivity(),
                getString(R.string.sum),
                SystemTools.doubleFormat(amount) + " " + getString(R.string.r), false));

        int identifier = getResources().getIdentifier("sumInput", "id", getPackageName());
        if (identifier > 0 && findViewById(identifier) != null) {

            AInput paymentAmount = (AInput) findViewById(identifier);
            paymentAmount.setText(SystemTools.doubleFormat(amount));

            // In emergency mode the amount field and its label are hidden and focus moves to the
            // reason. The click handler then refunds the full stored amount.
            if (getIntent().getBooleanExtra(Extras.isEmergency, false)) {

                paymentAmount.setVisibility(View.GONE);
                identifier = getResources().getIdentifier("tvAmount", "id", getPackageName());
                if (identifier > 0 && findViewById(identifier) != null) {
                    findViewById(identifier).setVisibility(View.GONE);
                }

                findViewById(R.id.editDesc).requestFocus();

            } else {
                // Puts the cursor after the prefilled amount so the user can edit it from the end.
                paymentAmount.setSelection(paymentAmount.getText().length());
            }
        }

        // Read once here and captured by the click listener below; sendToService reads the same
        // extra again on its own.
        PaymentType paymentType = (PaymentType)getIntent().getSerializableExtra(Extras.paymentType);

        findViewById(R.id.btnRun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The full stored amount is the default refund. Outside emergency mode, the typed
                // value replaces it when the sumInput field exists.
                double valueAmount = getIntent().getDoubleExtra("amount", 0);

                if (!getIntent().getBooleanExtra(Extras.isEmergency, false)) {
                    int identifier =
                            getResources().getIdentifier("sumInput", "id", getPackageName());
                    if (identifier > 0 && findViewById(identifier) != null) {

                        AInput paymentAmount = (AInput) findViewById(identifier);
                        double inputValue =
                                SystemTools.tryParse(paymentAmount.getText().toString());

                        // The typed refund may not exceed the paid amount. With 500 paid, typing
                        // 600 shows an alert and refocuses the field, while typing 200 sends a
                        // refund of 200.
                        if (inputValue > valueAmount) {
                            Alert.show(getString(R.string.attention),
                                    getString(R.string.payment_amount_must_be_less_back_amount),
                                    getString(R.string.ok),
                                    null, getActivity());
                            paymentAmount.requestFocus();
                            paymentAmount.setSelection(
                                    paymentAmount.getText().length());
                            return;
                        }

                        valueAmount = inputValue;
                    }
                }

                String desc = ((EditText)findViewById(R.id.editDesc)).getText().toString();
                // A refund reason is required; an empty one is flagged on the field itself and
                // nothing is sent.
                if (desc.length() == 0) {
                    ((EditText)findViewById(R.id.editDesc)).setError(
                            getString(R.string.enter_back_describe));
                    return;
                }

                // This branch runs only for a card payment when the app's package is
                // "ru.sbrf.mpos". It puts the original stored amount rather than valueAmount, the
                // typed reason and the refundCard receipt type into the intent, then opens the
                // card reader.
                if (PaymentType.card.equals(paymentType) &&
                        "ru.sbrf.mpos".equals(activity.getPackageName())
                        ) {
                    getIntent().putExtra("amount", amount);
                    getIntent().putExtra(Extras.desc, desc);
                    getIntent().putExtra("receiptType", ReceiptType.refundCard);
                    ViewLocator.goToCardReader(getActivity(), true, false);
                } else {
                    // Argument order matters: paymentId, device id, stored hash, refund amount and
                    // reason become params[0] to params[4] in sendToService.
                    execute(paymentId, settings.getDeviceId(), HashStore.getHash(getActivity()), valueAmount, desc);
                }

            }
        });

        // textView3 is hidden for cash payments only.
        if (PaymentType.cash.equals(paymentType)) {
            findViewById(R.id.textView3).setVisibility(View.GONE);
        }

    }

    //<editor-fold desc="Переопределяемые методы">

    @Override
    protected String getTopBarTitle() { //Заолован в шапке текст
        return getString(R.string.refund_money);
    }

    @Override
    protected int getLayout() { return R.layout.backpay_act; }

    @Override
    protected AActivity getActivity() {
        return this;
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
    public ResponseBase sendToService(Object... params) {
        ResponseBase result = null;

        // A missing paymentType extra is null here and takes the card refund, as in create().
        PaymentType paymentType = (PaymentType)getIntent().getSerializableExtra(Extras.paymentType);

        switch(paymentType != null ? paymentType : PaymentType.card) {
            case cash:
                // A cash refund also sends the payment date and the stored description from the
                // intent, the typed reason from params[4], the emergency flag, and whether def's
                // entry point is API3.
                PaymentService service = new PaymentService(getApplicationContext());
                result = service.cashRefund(
                        (String)params[0],
                        (String)params[1],
                        (String)params[2],
                        (Date)getIntent().getSerializableExtra(Extras.date),
                        (Double)params[3],
                        getIntent().getStringExtra(Extras.desc),
                        (String)params[4],
                        getIntent().getBooleanExtra(Extras.isEmergency, false),
                        def.entryPoint == EntryPoint.API3);
                break;
            default:
                // Every type other than cash, including a missing type, uses the plain refund call
                // with just the five execute arguments.
                service = new PaymentService(getApplicationContext());
                result = service.refund(
                        (String)params[0],
                        (String)params[1],
                        (String)params[2],
                        (Double)params[3],
                        (String)params[4]);
                break;
        }

        return result;
    }

    @Override
    public void successResult(ResponseBase result) {

        RefundResponse refundResult = (RefundResponse)result;
        // With a refundModel, its amount, reason and id are stored, and the id replaces the
        // paymentId extra. Without one, the offline number and device time are stored along with
        // the refund amount and reason.
        if (refundResult.refundModel != null) {
            Intent intent = getIntent();
            intent.putExtra("refundSum", refundResult.refundModel.amount);
            intent.putExtra("refundDesc", refundResult.refundModel.refundReason);
            intent.putExtra(Extras.paymentId, refundResult.refundModel.id);
        } else {
            getIntent().putExtra(Extras.offlineNumber, refundResult.offlineNumber);
            getIntent().putExtra(Extras.offlinePaymentDateTime, refundResult.deviceDateTime);

            getIntent().putExtra("refundSum", refundResult.refundAmount);
            getIntent().putExtra("refundDesc", refundResult.refundDesc);

        }

        FiscalizationType fiscalization = null;
        if (getIntent().hasExtra("fiscalization")) {
            fiscalization = (FiscalizationType) getIntent().getSerializableExtra("fiscalization");
        }

        // The receipt screen opens only when printing is enabled for def and a "fiscalization"
        // extra exists and is not NUN. Otherwise the activity finishes with APIResult.success's
        // code.
        if (DefaultValue.doPrinting(getActivity(), def) &&
                fiscalization != null &&
                !fiscalization.equals(FiscalizationType.NUN)
                ) {
            PaymentType paymentType = (PaymentType)getIntent().getSerializableExtra(Extras.paymentType);

            ViewLocator.goToPrintOrSendReceipt(
                    getActivity(), true, true, PaymentTypeConverter.get(paymentType, true), null, true, false);
        } else {
            ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
        }
    }

    //</editor-fold>

    //</editor-fold>

}
