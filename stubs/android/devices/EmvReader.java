// Stand-in for the card reading that both BBPOS reader SDKs (WisePad, EmvSwipe) do: waits up to
// TIMEOUT_MS for the card a run presents, reads its stripe, or runs its chip (application choice,
// PIN, online request, issuer's answer). Callbacks come on the main looper, as from a device.
package devices;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public abstract class EmvReader {

    public static final long TIMEOUT_MS = 30000;

    public enum Error { TIMEOUT, FAIL_TO_START_BTV2, COMM_LINK_UNINITIALIZED, PHONE_NOT_SUPPORTED }

    public interface Listener {
        void onWaitingForCard();

        void onReturnCardData(String pan, String track2);

        void onChipInserted();

        void onRequestSelectApplication(ArrayList<String> apps);

        void onRequestPinEntry();

        void onRequestOnlineProcess(String tlv, boolean pinChecked);

        void onReturnBatchData(String tlv);

        void onReturnTransactionResult(boolean approved);

        void onReturnDeviceInfo(Hashtable<String, String> info);

        void onError(Error error, String message);
    }

    /** Charge in percent the device reports; a run may change it. */
    public static int batteryLevel = 100;
    private static Card presented;
    private static EmvReader waiting;

    /** Presents a card: read at once if a reader waits for one, else by the next checkCard; null: none, and no reader waits (a new run). */
    public static void present(Card card) {
        presented = card;
        if (card == null) {
            waiting = null;
        } else if (waiting != null) {
            waiting.read();
        }
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final Listener listener;
    private final Runnable timeout = this::onTimeout;
    private Card card;
    private String app;
    private long amount;
    private boolean busy;

    protected EmvReader(Listener listener) {
        this.listener = listener;
    }

    protected abstract String serialNumber();

    /** The amount to pay, in minor units. */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    /** Waits for a card; ignored while a read is on. */
    protected void startCheckCard() {
        if (busy) {
            return;
        }
        busy = true;
        waiting = this;
        handler.post(listener::onWaitingForCard);
        if (presented != null) {
            read();
        } else {
            handler.postDelayed(timeout, TIMEOUT_MS);
        }
    }

    private void read() {
        handler.removeCallbacks(timeout);
        waiting = null;
        card = presented;
        presented = null;
        if (!card.chip) {
            Card swiped = card;
            cancelCheckCard();
            handler.post(() -> listener.onReturnCardData(swiped.pan, swiped.track2()));
        } else {
            handler.post(listener::onChipInserted);
            if (card.apps.length > 1) {
                handler.post(() -> listener.onRequestSelectApplication(new ArrayList<>(Arrays.asList(card.apps))));
            } else {
                selectApplication(0);
            }
        }
    }

    public void selectApplication(int index) {
        app = index < card.apps.length ? card.apps[index] : null;
        if (card.pin != null) {
            handler.post(listener::onRequestPinEntry);
        } else {
            online(false);
        }
    }

    public void sendPinEntryResult(String pin) {
        if (card.pin.equals(pin) && card.pinTries > 0) {
            card.pinTries = 3;
            online(true);
        } else if (--card.pinTries > 0) {
            handler.post(listener::onRequestPinEntry);
        } else {
            end(false);
        }
    }

    public void cancelPinEntry() {
        end(false);
    }

    private void online(boolean pinChecked) {
        String tlv = card.request(amount, pinChecked, app, null);
        handler.post(() -> listener.onRequestOnlineProcess(tlv, pinChecked));
    }

    /** Takes the issuer's answer: 8A "3030" ("00") approves. */
    public void sendOnlineProcessResult(String tlv) {
        String answerCode = Card.find(tlv, "8A");
        boolean approved = "3030".equals(answerCode);
        String batch = card.result(answerCode, approved);
        handler.post(() -> listener.onReturnBatchData(batch));
        end(approved);
    }

    private void end(boolean approved) {
        cancelCheckCard();
        handler.post(() -> listener.onReturnTransactionResult(approved));
    }

    private void onTimeout() {
        cancelCheckCard();
        listener.onError(Error.TIMEOUT, "No card presented");
    }

    public void cancelCheckCard() {
        handler.removeCallbacks(timeout);
        if (waiting == this) {
            waiting = null;
        }
        busy = false;
        card = null;
    }

    public void getDeviceInfo() {
        Hashtable<String, String> info = new Hashtable<>();
        info.put("serialNumber", serialNumber());
        info.put("batteryLevel", String.valueOf(batteryLevel));
        handler.post(() -> listener.onReturnDeviceInfo(info));
    }
}
