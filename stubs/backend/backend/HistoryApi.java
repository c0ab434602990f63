package backend;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.statistic.Actions;
import ru.drarelor.merchant.business.domain.statistic.CashRefundDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.ChargebackDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.InsuranceDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponseApi3;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseApi3;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseBase;
import ru.drarelor.merchant.business.domain.statistic.StatisticResponse;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Stand-in for the backend's history and detail calls (StatisticsService).
 * Routes: /history/*, /view/*.
 * Lists hold the device's kept operations of a kind (and state) between startDate and endDate;
 * details are made from one operation, with the actions it allows.
 */
public class HistoryApi {

    static void install(final Backend b) {
        list(b, "/history/approved", Store.Kind.card, Store.State.approved);
        list(b, "/history/declined", Store.Kind.card, Store.State.declined);
        list(b, "/history/voided", Store.Kind.card, Store.State.voided);
        list(b, "/history/cashpayments", Store.Kind.cash, null);
        list(b, "/history/refunds", Store.Kind.refund, null);
        list(b, "/history/cashrefunds", Store.Kind.cashRefund, null);
        list(b, "/history/chargebacks", Store.Kind.chargeback, null);
        b.on("/view/payment", req -> payment(b.store, req, Store.Kind.card));
        b.on("/view/cashPayment", req -> payment(b.store, req, Store.Kind.cash));
        b.on("/view/refund", req -> refund(b.store, req, Store.Kind.refund, req.external ? new RefundDetailResponseApi3() : new RefundDetailResponse()));
        b.on("/view/cashrefund", req -> refund(b.store, req, Store.Kind.cashRefund, req.external ? new RefundDetailResponseApi3() : new CashRefundDetailResponse()));
        b.on("/view/chargeback", req -> {
            ChargebackDetailResponse r = new ChargebackDetailResponse();
            r.back = back(b.store, op(b.store, req, "chargeback", Store.Kind.chargeback));
            return ok(r);
        });
        b.on("/view/installment", req -> {
            op(b.store, req, "installment", Store.Kind.card);
            return ok(new InsuranceDetailResponse());
        });
    }

    private static void list(final Backend b, String path, final Store.Kind kind, final Store.State state) {
        b.on(path, req -> {
            Store.Device d = req.device();
            long from = Long.parseLong(req.param("startDate")), till = Long.parseLong(req.param("endDate"));
            StatisticResponse r = new StatisticResponse();
            r.payments = new ArrayList<>();
            synchronized (b.store) {
                for (Store.Op o : b.store.ops) {
                    long t = o.time.getTime() / 1000;
                    if (o.device == d.id && o.kind == kind && (state == null || o.state == state) && t >= from && t <= till) {
                        r.payments.add(isPayment(o) ? detail(o, new Payment()) : back(b.store, o));
                    }
                }
            }
            return ok(r);
        });
    }

    /** The device's operation of this kind named by the request's param; otherwise a refusal. */
    private static Store.Op op(Store s, Backend.Req req, String param, Store.Kind kind) {
        return s.op(req.device().id, req.param(param), kind, fail(APIResult.server_error, "Operation not found"));
    }

    private static <T extends Payment> T detail(Store.Op o, T p) {
        p.id = o.id;
        p.dateTime = o.time;
        p.amount = o.amount;
        p.description = o.description;
        p.cardType = o.cardType;
        p.maskedCardNumber = o.maskedCardNumber;
        // 0: approved (uploadEReceipt sends receipts for these alone); other states a code of their own.
        p.paymentStatus = o.state == Store.State.approved ? 0 : 1 + o.state.ordinal();
        p.actions = new Actions();
        p.actions.actionReceipt = o.state == Store.State.approved;
        p.actions.actionRefund = o.state == Store.State.approved && isPayment(o) && o.amount - o.refunded > 0;
        if (p instanceof PaymentDetail) {
            PaymentDetail pd = (PaymentDetail) p;
            pd.authCode = o.authCode;
            pd.CardNumber = o.maskedCardNumber;
            pd.status = o.state.name();
            pd.customerAddress = o.contacts.isEmpty() ? null : String.join(", ", o.contacts);
        }
        return p;
    }

    private static boolean isPayment(Store.Op o) {
        return o.kind == Store.Kind.card || o.kind == Store.Kind.cash;
    }

    /** A refund or chargeback with the payment it returns. */
    private static RefundBack back(Store s, Store.Op o) {
        RefundBack r = detail(o, new RefundBack());
        Store.Op paid = o.paymentId == null ? null : s.op(o.paymentId);
        r.paymentId = paid == null ? null : String.valueOf(paid.id);
        r.paymentAmount = paid == null ? 0 : paid.amount;
        r.payout = -o.amount;
        if (o.kind == Store.Kind.chargeback) r.chargebackReason = o.reason; else r.refundReason = o.reason;
        return r;
    }

    private static PaymentDetailResponse payment(Store s, Backend.Req req, Store.Kind kind) {
        PaymentDetailResponse r = req.external ? new PaymentDetailResponseApi3() : new PaymentDetailResponse();
        r.paymentDetail = detail(op(s, req, "payment", kind), new PaymentDetail());
        return ok(r);
    }

    private static RefundDetailResponseBase refund(Store s, Backend.Req req, Store.Kind kind, RefundDetailResponseBase r) {
        r.refundModel = back(s, op(s, req, "refund", kind));
        return ok(r);
    }
}
