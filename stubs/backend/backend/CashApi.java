package backend;

import java.util.Date;

import devices.Card;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.common.Cryptography;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.bill.AuthResponse;
import ru.drarelor.merchant.business.domain.bill.PayCashResponse;
import ru.drarelor.merchant.business.domain.bill.RefundEmvResponse;
import ru.drarelor.merchant.business.domain.bill.RefundResponse;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentResponse;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundResponse;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Stand-in for the backend's cash, offline and refund calls (BillService, PaymentService).
 * Routes: /payments/cashpayment, /payments/uploadcashpayment, /payments/uploadrefundcashpayment,
 * /payments/refundcashpayment, /payments/refund, /payments/refund/withCard, /payments/refund/withCard/emv.
 * An offline upload must carry the hash EmergencyPayment makes with the device's secret; it is kept
 * like an online payment. An uploaded refund names no payment: it is linked by the payment's time.
 * A refund with a card goes back only to the payment's own card.
 */
public class CashApi {

    static void install(final Backend b) {
        b.on("/payments/cashpayment", req -> {
            PayCashResponse r = ok(new PayCashResponse());
            r.auth = auth(cash(b.store, req.device(), req, null));
            return r;
        });
        b.on("/payments/uploadcashpayment", req -> {
            Store.Device d = byId(b.store, req.param("device"));
            String hash = appHash(d.id + d.hash + p(req, "amount") + p(req, "description") + p(req, "lat") + p(req, "lng")
                    + p(req, "deviceDateTime") + p(req, "ecrDateTime") + p(req, "ecrSerial") + p(req, "receiptNum")
                    + p(req, "receiptDocNum") + p(req, "data") + p(req, "offlineNum") + p(req, "valueAddedTaxRate"));
            UploadCashPaymentResponse r = new UploadCashPaymentResponse();
            r.auth = auth(known(b.store, r, hash, APIResult.payment_repeated_see_in_history, req));
            if (r.auth == null) r.auth = auth(cash(b.store, d, req, hash));
            return r;
        });
        b.on("/payments/uploadrefundcashpayment", req -> {
            Store.Device d = byId(b.store, req.param("device"));
            String hash = appHash(d.hash + appHash(d.id + p(req, "payment") + p(req, "amount") + p(req, "reason")
                    + p(req, "deviceDateTime")).toLowerCase()).toLowerCase();
            UploadCashRefundResponse r = new UploadCashRefundResponse();
            r.auth = auth(known(b.store, r, hash, APIResult.refund_repeated_see_in_history, req));
            if (r.auth == null) {
                Store.Op pay = null;
                synchronized (b.store) {
                    for (Store.Op o : b.store.ops) {
                        if (o.device == d.id && o.kind == Store.Kind.cash && p(req, "deviceDateTime").equals(String.valueOf(o.time.getTime() / 1000))) pay = o;
                    }
                }
                Store.Op op = refund(b.store, d, pay, Store.Kind.cash, req);
                op.hash = hash;
                r.auth = auth(op);
            }
            return r;
        });
        b.on("/payments/refundcashpayment", req -> refunded(new RefundResponse(), b.store, req, Store.Kind.cash, null));
        b.on("/payments/refund", req -> refunded(new RefundResponse(), b.store, req, Store.Kind.card, null));
        b.on("/payments/refund/withCard", req -> refunded(new RefundResponse(), b.store, req, Store.Kind.card, req.param("track").split("[=D]")[0]));
        b.on("/payments/refund/withCard/emv", req -> {
            String emv = req.param("emvData");
            RefundResponse r = refunded(new RefundEmvResponse(), b.store, req, Store.Kind.card, Card.find(emv, "5A").replace("F", ""));
            // The issuer's answer for the card: 8A "00" (approved) and its authentication data (91),
            // the card's cryptogram with that answer.
            r.refundModel.emvData = "8A023030" + "910A" + Card.find(emv, "9F26") + "3030";
            return r;
        });
    }

    /** The app's own hash (EmergencyPayment), over what the upload carries. */
    private static String appHash(String data) {
        return Cryptography.generateHash(data.getBytes());
    }

    private static String p(Backend.Req req, String name) {
        return req.param(name) == null ? "" : req.param(name);
    }

    /** An activated device by its id alone (uploads send no device hash; their own hash proves them). */
    private static Store.Device byId(Store s, String id) {
        Store.Device d = s.device(id);
        if (d == null) throw new Backend.Reply(fail(APIResult.need_reactivation, null));
        return d;
    }

    /**
     * Refuses an upload whose hash was not made with the device's secret; gives the op an earlier
     * upload with the same hash made (r then answers it as repeated), or null (r is a success).
     */
    private static Store.Op known(Store s, ResponseBase r, String hash, APIResult repeat, Backend.Req req) {
        if (!hash.equalsIgnoreCase(req.param("hash"))) throw new Backend.Reply(fail(APIResult.server_error, "Wrong hash"));
        synchronized (s) {
            for (Store.Op o : s.ops) {
                if (hash.equals(o.hash)) {
                    r.status = ResultStatus.FAILED;
                    r.result = new APIResult(repeat.code, repeat.serverCode, null);
                    return o;
                }
            }
        }
        ok(r);
        return null;
    }

    private static Store.Op cash(Store s, Store.Device d, Backend.Req req, String hash) {
        Store.Op op = s.add(d.id, Store.Kind.cash);
        op.state = Store.State.approved;
        op.amount = Double.parseDouble(req.param("amount"));
        op.description = req.param("description");
        op.lat = num(req.param("lat"));
        op.lon = num(req.param("lng"));
        if (req.param("deviceDateTime") != null) op.time = new Date(Long.parseLong(req.param("deviceDateTime")) * 1000);
        op.offlineNum = req.param("offlineNum");
        op.hash = hash;
        return op;
    }

    private static Double num(String v) {
        return v == null || v.isEmpty() ? null : Double.valueOf(v);
    }

    private static AuthResponse.Auth auth(Store.Op op) {
        if (op == null) return null;
        AuthResponse.Auth a = new AuthResponse.Auth();
        a.id = String.valueOf(op.id);
        a.authCode = op.authCode;
        return a;
    }

    /** Refunds the request's payment; pan: the card presented for it (null: none), refused unless it is the payment's own. */
    private static <T extends RefundResponse> T refunded(T r, Store s, Backend.Req req, Store.Kind kind, String pan) {
        Store.Device d = req.device();
        Store.Op pay = s.op(Integer.parseInt(req.param("payment")));
        if (pan != null && pay != null && !CardApi.masked(pan).equals(pay.maskedCardNumber)) {
            throw new Backend.Reply(fail(APIResult.card_not_recognized, null));
        }
        Store.Op op = refund(s, d, pay, kind, req);
        ok(r).refundModel = new RefundResponse.RefundModel();
        r.refundModel.id = String.valueOf(op.id);
        r.refundModel.amount = op.amount;
        r.refundModel.refundReason = op.reason;
        return r;
    }

    /**
     * Refunds the request's amount (all that is left without one) of the device's approved payment
     * of that kind; more than is left is refused.
     */
    private static Store.Op refund(Store s, Store.Device d, Store.Op pay, Store.Kind kind, Backend.Req req) {
        synchronized (s) {
            if (pay == null || pay.device != d.id || pay.kind != kind || pay.state != Store.State.approved) {
                throw new Backend.Reply(fail(APIResult.cannot_make_refund, null));
            }
            double left = pay.amount - pay.refunded;
            double amount = req.param("amount") == null ? left : Double.parseDouble(req.param("amount"));
            if (amount <= 0 || amount > left + 0.001) {
                throw new Backend.Reply(fail(left < 0.01 ? APIResult.payment_already_returned : APIResult.cannot_make_refund, null));
            }
            pay.refunded += amount;
            Store.Op op = s.add(d.id, kind == Store.Kind.cash ? Store.Kind.cashRefund : Store.Kind.refund);
            op.state = Store.State.approved;
            op.amount = amount;
            op.reason = req.param("reason");
            op.description = pay.description;
            op.paymentId = pay.id;
            return op;
        }
    }
}
