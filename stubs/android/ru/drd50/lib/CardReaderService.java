// Stand-in for the DRD50 audio-jack reader's card service (ru.drd50.lib): speaks
// ServiceDRD50Handler's Bundles. It reads the card a run presents (present(devices.Card)), up to
// 30 s after waitForCard: a swiped stripe gives its track 2, an inserted chip the reader's key
// versions, which start the server-driven EMV exchange; there it answers each server command
// with the card's EMV data (see devices.Card), or, for a card with several applications, with
// their list, then the selection with the chosen one's data; and the issuer's answer (8A) with
// the card's result.
package ru.drd50.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import devices.Card;

import static ru.drd50.lib.ConfigureReaderService.send;

public class CardReaderService extends Service {

    private static Card presented;
    private static CardReaderService waiting;

    /** Presents a card: read at once if the reader waits for one, else by the next start; null: none, and no reader waits (a new run). */
    public static void present(Card card) {
        presented = card;
        if (card == null) {
            waiting = null;
        } else if (waiting != null) {
            waiting.read();
        }
    }

    private Messenger out;
    private Card card;
    private long amount;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg.getData());
        }
    };
    private final Runnable timeout = () -> {
        waiting = null;
        send(out, "timeout", "timeout");
    };

    @Override
    public IBinder onBind(Intent intent) {
        out = (Messenger) intent.getExtras().get("MESSENGER");
        return new Messenger(handler).getBinder();
    }

    private void onMessage(Bundle b) {
        if (b.containsKey("start")) {
            amount = Long.parseLong("0" + b.getString("start").replaceAll("\\D", ""));
            if (presented != null) {
                read();
            } else {
                send(out, "card_not_found", "card_not_found");
            }
        } else if (b.containsKey("waitForCard")) {
            waiting = this;
            handler.postDelayed(timeout, 30000);
        } else if (b.containsKey("stop")) {
            stop();
        } else if (b.containsKey("command")) {
            if (card.apps.length > 1) {
                send(out, "responseAppList", card.appList());
            } else {
                send(out, "response", card.request(amount, false, null, b.getString("command")));
            }
        } else if (b.containsKey("selectApp")) {
            // SELECT (00A40400) by the chosen application's label: the card answers for it.
            String command = b.getString("selectApp");
            send(out, "responseSelectApp", card.request(amount, false, Card.text(command.substring(10)), command));
        } else if (b.containsKey("authEmvResponse")) {
            answer(b.getString("authEmvResponse"), "confirm");
        } else if (b.containsKey("refundEmvResponse")) {
            answer(b.getString("refundEmvResponse"), "confirmRefund");
        }
    }

    /** Gives the issuer's answer (8A, "3030" approves) to the card and sends the card's result. */
    private void answer(String emv, String key) {
        String answerCode = Card.find(emv, "8A");
        if (answerCode == null) {
            send(out, "errorConfirm", "errorConfirm");
        } else {
            send(out, key, card.result(answerCode, "3030".equals(answerCode)));
        }
    }

    private void read() {
        stop();
        card = presented;
        presented = null;
        String version = String.valueOf(ConfigureReaderService.aesKeyVersion);
        if (card.chip) {
            send(out, "serialNumber", ConfigureReaderService.SERIAL_NUMBER, "aesKeyVersion", version,
                    "rsaKeyVersion", ConfigureReaderService.RSA_KEY_VERSION);
        } else {
            send(out, "track", card.track2(), "aesMsKeyVersion", version, "serialNumber", ConfigureReaderService.SERIAL_NUMBER);
        }
    }

    private void stop() {
        handler.removeCallbacks(timeout);
        if (waiting == this) {
            waiting = null;
        }
    }
}
