package backend;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.utils.updateapp.Build;

/**
 * State of the stand-in backend (part of the stand-in for R.string.api_uri), shared by all its
 * areas: devices, operations, reader configurations, shifts and the offered update. Everything
 * in it comes from what the app sent; a new Store per test.
 */
public class Store {

    /** A device asking for activation (after the SMS step) or activated (hash set). */
    public static class Device {
        public int id;
        /** Contract number the SMS step answers; the activation code goes "by SMS" to phone. */
        public int account;
        public String phone, payCode, wallet, typeFace, smsCode, hash;
        public OFDStatus ofd = OFDStatus.NOT_REGISTERED;
        public boolean delayedSignature, fiscalizationRequired;
        /** The server receipts made for it so far (PrintApi numbers them). */
        public int receipts;
    }

    public enum Kind { card, cash, refund, cashRefund, chargeback }

    public enum State { pending, approved, declined, voided }

    /** A card or cash payment, a refund, cash refund or chargeback; paymentId links a refund to its payment. */
    public static class Op {
        public int id, device;
        public Kind kind;
        public State state = State.pending;
        public double amount, refunded;
        public String description, reason, maskedCardNumber, authCode, offlineNum;
        /** An offline upload's hash (EmergencyPayment's): a repeated upload is known by it. */
        public String hash;
        /** A card payment whose cardholder the chip checked by PIN: it needs no signature. */
        public boolean pin;
        /** The fiscal receipt's numbers and the fiscal register's serial (PrintApi). */
        public String receiptNum, receiptDocNum, ptk;
        /** The number of the server's void or refund receipt for it (PrintApi). */
        public String returnReceiptNum;
        public CardType cardType;
        public Date time = new Date();
        public Double lat, lon;
        public Integer paymentId;
        public byte[] signature;
        public final List<String> contacts = new ArrayList<>();
    }

    public static class Shift {
        public int number, device;
        public Date opened = new Date(), closed;
    }

    public final List<Device> devices = new ArrayList<>();
    public final List<Op> ops = new ArrayList<>();
    /** Reader configuration by a key the reader area chooses (e.g. device and reader type). */
    public final Map<String, String> readerConfigs = new HashMap<>();
    public final List<Shift> shifts = new ArrayList<>();
    /** Registered merchants: e-mail to phone. */
    public final Map<String, String> merchants = new HashMap<>();
    /** The build the update file offers; null: there is no update file (404). */
    public volatile Build update;
    private final Random random = new Random();
    private int lastId = 1000;

    /** A new id for a device, contract or operation. */
    public synchronized int id() {
        return ++lastId;
    }

    /** A six-digit code (an SMS or auth code). */
    public String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /** The activated device with that id, or null. */
    public synchronized Device device(String id) {
        for (Device d : devices) {
            if (d.hash != null && String.valueOf(d.id).equals(id)) return d;
        }
        return null;
    }

    public Device device(String id, String hash) {
        Device d = device(id);
        return d != null && d.hash.equals(hash) ? d : null;
    }

    /** The latest device for a phone (11 digits, "7..."), or null. */
    public synchronized Device byPhone(String phone) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).phone.equals(phone)) return devices.get(i);
        }
        return null;
    }

    public synchronized Op op(int id) {
        for (Op o : ops) {
            if (o.id == id) return o;
        }
        return null;
    }

    /** The device's operation (of that kind, if not null) that id names; otherwise the request is answered with refusal. */
    public Op op(int device, String id, Kind kind, ResponseBase refusal) {
        Op o = id == null || !id.matches("\\d+") ? null : op(Integer.parseInt(id));
        if (o == null || o.device != device || kind != null && o.kind != kind) throw new Backend.Reply(refusal);
        return o;
    }

    /** Keeps a new operation of the device. */
    public synchronized Op add(int device, Kind kind) {
        Op o = new Op();
        o.id = id();
        o.device = device;
        o.kind = kind;
        ops.add(o);
        return o;
    }

    public static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
