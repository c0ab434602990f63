package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

import devices.Card;
import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.bill.AppCard;
import ru.drarelor.merchant.business.domain.bill.AppListResponse;
import ru.drarelor.merchant.business.domain.bill.AuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.AuthResponse;
import ru.drarelor.merchant.business.domain.bill.AuthTransaction;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardResponse;
import ru.drarelor.merchant.business.domain.bill.EmvInitResponse;
import ru.drarelor.merchant.business.domain.bill.PaymentBlockStatusResponse;
import ru.drarelor.merchant.business.domain.bill.ReceiptResponse;
import ru.drarelor.merchant.business.domain.bill.SelectAppResponse;
import ru.drarelor.merchant.business.domain.bill.SignResponse;
import ru.drarelor.merchant.business.domain.bill.UploadSignResponse;
import ru.drarelor.merchant.business.domain.bill.VoidResponse;
import ru.drarelor.merchant.common.Cryptography;
import ru.drarelor.merchant.utils.CardTypeConverter;

import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Stand-in for the backend's card payment calls (BillService, PaymentService.pVoid).
 * Routes: /payments/confirmcard, /payments/auth, /emv/init, /emv/applist, /emv/selectApp, /payments/auth/emv,
 * /emv/confirm, /payments/sign, /payments/uploadsign, /payments/receipt, /payments/void, /payments/BlockStatus.
 * A payment keeps the card the track or EMV data shows; the issuer approves a card that has not
 * expired. A chip payment is settled by the card's answer (/emv/confirm): approved after a PIN it
 * needs no signature, else one within 5 minutes of the authorisation (later the payment is voided).
 */
public class CardApi {

    static final long SIGN_WINDOW = 5 * 60 * 1000;

    static void install(final Backend b) {
        final Store s = b.store;
        b.on("/payments/confirmcard", req -> {
            req.device();
            String pan = req.param("track2").split("[=D]")[0];
            ConfirmCardResponse r = ok(new ConfirmCardResponse());
            r.card = new ConfirmCardResponse.Card();
            r.card.cardType = CardTypeConverter.getType(pan);
            r.card.lastFourDigits = pan.substring(pan.length() - 4);
            return r;
        });
        b.on("/payments/auth", req -> {
            // The card is read from track 2; msTrackData is the reader's own data (its serial number).
            String[] track = req.param("track2").split("[=D]");
            if (expired(track[1].substring(0, 4))) return fail(APIResult.payment_cannot_processing, "The card has expired");
            Store.Op op = pay(s, req.device(), null, req, track[0]);
            op.state = Store.State.approved;
            AuthResponse r = ok(new AuthResponse());
            r.auth = new AuthResponse.Auth();
            r.auth.id = String.valueOf(op.id);
            r.auth.authCode = op.authCode;
            r.dateTime = op.time.getTime();
            return r;
        });
        b.on("/emv/init", req -> {
            Store.Op op = pay(s, req.device(), null, req, null);
            EmvInitResponse r = ok(new EmvInitResponse());
            r.command = String.format("9F0206%012d", Math.round(op.amount * 100));
            return r;
        });
        final Map<Integer, List<String>> candidates = new HashMap<>();
        b.on("/emv/applist", req -> {
            // The reader's answer lists a label (tag 50) for each of the card's applications; with
            // one at most there is nothing to choose.
            Store.Device d = req.device();
            List<String> apps = Card.findAll(req.param("command"), "50");
            AppListResponse r = ok(new AppListResponse());
            if (apps.size() > 1) {
                candidates.put(d.id, apps);
                r.appCard = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    r.appCard.add(new AppCard(Card.text(apps.get(i)), i));
                }
            }
            return r;
        });
        b.on("/emv/selectApp", req -> {
            // SELECT (00A40400) by the label of the application chosen from the device's list.
            String app = candidates.get(req.device().id).get(Integer.parseInt(req.param("index")));
            SelectAppResponse r = ok(new SelectAppResponse());
            r.command = String.format("00A40400%02X", app.length() / 2) + app;
            return r;
        });
        b.on("/payments/auth/emv", req -> {
            Store.Device d = req.device();
            String emv = req.param("emvData");
            Store.Op op = pay(s, d, reading(s, d), req, Card.find(emv, "5A").replace("F", ""));
            String cvm = Card.find(emv, "9F34");
            op.pin = "1".equals(req.param("authMode")) || cvm != null && cvm.startsWith("01");
            boolean approve = !expired(Card.find(emv, "5F24").substring(0, 4));
            if (!approve) {
                op.state = Store.State.declined;
                op.authCode = null;
            }
            AuthEMVResponse r = ok(new AuthEMVResponse());
            r.authEmv = new AuthEMVResponse.AuthEmv();
            r.authEmv.id = String.valueOf(op.id);
            r.authEmv.authCode = op.authCode;
            r.authEmv.emv = "8A02" + (approve ? "3030" : "3534");
            r.dateTime = op.time.getTime();
            return r;
        });
        b.on("/emv/confirm", req -> {
            Store.Op op = op(s, req.device().id, req.param("payment"));
            // The card's answer: its transaction result, else its cryptogram type (9F27 00: declined).
            if (op.state == Store.State.pending) {
                op.state = "DECLINED".equals(req.param("transactionResult")) || "00".equals(Card.find(req.param("emvData"), "9F27"))
                        ? Store.State.declined : Store.State.approved;
            }
            ConfirmAuthEMVResponse r = ok(new ConfirmAuthEMVResponse());
            r.authEmv = op.state != Store.State.approved ? AuthTransaction.declined_0.value()
                    : op.pin ? AuthTransaction.receipt.value() : AuthTransaction.sign.value();
            return r;
        });
        b.on("/payments/sign", req -> {
            Store.Op op = op(s, Integer.parseInt(req.param("device")), req.param("Payment"));
            if (op.state == Store.State.approved && !op.pin && op.signature == null
                    && System.currentTimeMillis() - op.time.getTime() > SIGN_WINDOW) {
                op.state = Store.State.voided;
            }
            if (op.state == Store.State.voided) return fail(APIResult.sign_timeout_payment_canceled, null);
            signed(op, req);
            return ok(new SignResponse());
        });
        b.on("/payments/uploadsign", req -> {
            Store.Op op = op(s, Integer.parseInt(req.param("device")), req.param("Payment"));
            Store.Device d = s.device(String.valueOf(op.device));
            byte[] sign = req.files.get("Sign"), key = (d.hash + req.param("AuthCode")).getBytes(), data = new byte[key.length + sign.length];
            System.arraycopy(key, 0, data, 0, key.length);
            System.arraycopy(sign, 0, data, key.length, sign.length);
            if (!Cryptography.generateHash(data).equals(req.param("Hash"))) return fail(APIResult.server_error, "Wrong hash");
            signed(op, req);
            return ok(new UploadSignResponse());
        });
        b.on("/payments/receipt", req -> {
            Store.Op op = op(s, req.device().id, req.param("Payment"));
            if (op.state != Store.State.approved) return fail(APIResult.wrong_payment_status, null);
            JsonNode body = JsonMapper.getInstance().mapper.readTree(req.body);
            ReceiptResponse r = ok(new ReceiptResponse());
            for (String list : new String[]{"Emails", "Phones"}) {
                for (JsonNode c : body.path(list)) {
                    op.contacts.add(c.asText());
                    r.sendQueryCount++;
                }
            }
            return r;
        });
        b.on("/payments/void", req -> {
            Store.Op op = op(s, req.device().id, req.param("payment"));
            if (op.kind != Store.Kind.card || op.state == Store.State.voided || op.state == Store.State.declined) {
                return fail(APIResult.wrong_payment_status, null);
            }
            op.state = Store.State.voided;
            return ok(new VoidResponse());
        });
        b.on("/payments/BlockStatus", req -> {
            req.device();
            return ok(new PaymentBlockStatusResponse());
        });
    }

    /** A card expiring in YYMM is good to the end of that month. */
    private static boolean expired(String yymm) {
        return yymm.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0;
    }

    /** The device's payment started by /emv/init and not yet authorised, or null. */
    private static Store.Op reading(Store s, Store.Device d) {
        synchronized (s) {
            for (int i = s.ops.size() - 1; i >= 0; i--) {
                Store.Op o = s.ops.get(i);
                if (o.device == d.id && o.kind == Store.Kind.card && o.state == Store.State.pending && o.authCode == null) return o;
            }
        }
        return null;
    }

    /** Keeps a card payment (op, or a new one) for what the request sends; a card number gives it an auth code. */
    private static Store.Op pay(Store s, Store.Device d, Store.Op op, Backend.Req req, String pan) {
        if (op == null) op = s.add(d.id, Store.Kind.card);
        op.amount = Double.parseDouble(req.param("amount"));
        op.description = req.param("description");
        op.time = new Date();
        if (req.param("lat") != null && !req.param("lat").isEmpty()) {
            op.lat = Double.valueOf(req.param("lat"));
            op.lon = Double.valueOf(req.param("lng"));
        }
        if (pan != null) {
            op.maskedCardNumber = masked(pan);
            op.cardType = CardTypeConverter.getType(pan);
            op.authCode = s.code();
        }
        return op;
    }

    /** A card number as a payment keeps it. */
    static String masked(String pan) {
        return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
    }

    /** The payment the id names, if it is that device's; otherwise a refusal. */
    private static Store.Op op(Store s, int device, String id) {
        return s.op(device, id, null, fail(APIResult.payment_not_confirmed, null));
    }

    /** Takes the signature of an approved payment that needs one, sent with its auth code. */
    private static void signed(Store.Op op, Backend.Req req) {
        if (op.state != Store.State.approved || !req.param("AuthCode").equals(op.authCode)) {
            throw new Backend.Reply(fail(APIResult.payment_not_confirmed, null));
        }
        op.signature = req.files.get("Sign");
    }
}
