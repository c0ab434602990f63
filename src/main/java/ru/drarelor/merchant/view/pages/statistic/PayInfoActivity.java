/*
 * create() starts the detail request at once. sendToService picks the StatisticsService call from
 * the Extras.type value. successResult then branches on the class of the response. A payment
 * detail fills the paymentInfo view. A refund or chargeback fills refundInfo or backInfo and gets
 * a link back to its payment. Both branches end with one Payment model, because RefundBack is
 * assigned to it. That model's actions decide which buttons show, and its fields feed them.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.app.Activity;
import android.view.View;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.ChargebackDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseBase;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.business.services.StatisticsService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.pages.statistic.adapter.IInfoAdapter;

/**
 * One operation's details, loaded by its kind (Extras.type) and id (Extras.paymentId) and shown
 * through the matching IInfoAdapter. The refund and receipt buttons appear as the operation's
 * Actions allow; a refund's or chargeback's payment id opens that payment.
 */
public class PayInfoActivity extends AAsyncActivity {

    @Override
    protected void create() {
        execute();
    }

    private StatisticType getType() {
        return (StatisticType) getIntent().getSerializableExtra(Extras.type);
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        StatisticsService service = new StatisticsService(getApplicationContext());
        String deviceId = settings.getDeviceId();
        String hash = HashStore.getHash(getActivity());
        String id = getIntent().getStringExtra(Extras.paymentId);
        // Extras.type must be present, because switching on a null enum throws
        // NullPointerException. Every type without its own case, such as approved, declined or
        // voided, gets the card payment detail.
        switch (getType()) {
            case cash:
                return service.cashDetail(deviceId, hash, id);
            case refunds:
                return service.refundDetail(deviceId, hash, id);
            case cashrefunds:
                return service.cashRefundDetail(deviceId, hash, id);
            case chargeback:
                return service.chargebackDetail(deviceId, hash, id);
            default:
                return service.paymentDetail(deviceId, hash, id);
        }
    }

    @Override
    public void successResult(ResponseBase response) {
        StatisticType type = getType();
        // Worked cases: cashrefunds sets both flags; cash sets only isCash; refunds sets only
        // isRefund; chargeback and the card types set neither, so they count as card operations
        // that are not refunds.
        final boolean isCash = StatisticType.cash.equals(type) || StatisticType.cashrefunds.equals(type);
        final boolean isRefund = StatisticType.refunds.equals(type) || StatisticType.cashrefunds.equals(type);
        final PaymentType paymentType = isCash ? PaymentType.cash : PaymentType.card;
        final Payment model;
        final FiscalizationType fiscalization;
        IInfoAdapter adapter;
        // The class of the response, not the type extra, picks the branch. A response that is
        // neither a payment detail nor a chargeback must be a RefundDetailResponseBase, or the
        // cast throws.
        if (response instanceof PaymentDetailResponse) {
            model = ((PaymentDetailResponse) response).paymentDetail;
            fiscalization = model.fiscalization;
            adapter = (IInfoAdapter) findViewById(R.id.paymentInfo);
        } else {
            final RefundBack back = response instanceof ChargebackDetailResponse
                    ? ((ChargebackDetailResponse) response).back : ((RefundDetailResponseBase) response).refundModel;
            model = back;
            fiscalization = back.fiscalization;
            // Each of the three view ids must be a View that also implements IInfoAdapter, because
            // it is cast both ways.
            adapter = (IInfoAdapter) findViewById(response instanceof ChargebackDetailResponse ? R.id.backInfo : R.id.refundInfo);
            // The payment id row opens the payment: cash refunds come from cash payments, the rest
            // from card ones.
            adapter.onClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chargeback has isCash false, so its link opens the payment as approved.
                    ViewLocator.goToPayment(getActivity(), back.paymentId, isCash ? StatisticType.cash : StatisticType.approved);
                }
            });
        }
        // Only the view picked above is filled and made visible.
        adapter.init(response);
        ((View) adapter).setVisibility(View.VISIBLE);

        View btnRefund = findViewById(R.id.btnRefund);
        // A null actions object hides the button, the same as actionRefund being false.
        btnRefund.setVisibility(model.actions != null && model.actions.actionRefund ? View.VISIBLE : View.GONE);
        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numeric id goes to the refund screen as a String, together with the model's
                // date, amount, description and emergency flag. The payment type and fiscalization
                // come from the branch above.
                ViewLocator.goToRefund(getActivity(), String.valueOf(model.id), model.dateTime, model.amount,
                        model.description, paymentType, model.isEmergency, fiscalization);
            }
        });
        View btnReceipt = findViewById(R.id.btnReceipt);
        btnReceipt.setVisibility(model.actions != null && model.actions.actionReceipt ? View.VISIBLE : View.GONE);
        btnReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receipt screens read the operation from this screen's extras.
                getIntent().putExtra(Extras.paymentType, paymentType);
                // The amount goes in under the literal key "amount", not an Extras constant.
                getIntent().putExtra("amount", model.amount);
                ViewLocator.goToPrintOrSendReceipt(getActivity(), false, false, PaymentTypeConverter.get(paymentType, isRefund), fiscalization, true);
            }
        });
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
        StatisticType type = getType();
        // refunds and cashrefunds share the refund title. Every type other than these and
        // chargeback, cash included, shows the payment title.
        return getString(StatisticType.refunds.equals(type) || StatisticType.cashrefunds.equals(type) ? R.string.refund :
                StatisticType.chargeback.equals(type) ? R.string.chargeback : R.string.payment_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.pay_info_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
