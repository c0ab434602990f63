/*
 * Relays WisePad reader callbacks as messages to whichever Messenger is set at the time, and
 * passes card requests on to a WisePadController supplied from outside. setWisePadController must
 * be called before startScan, getDeviceInfo, setAmount or cancel; until then those calls throw
 * NullPointerException. While the out Messenger is null, messages are logged and dropped. A
 * Bluetooth connection triggers a device info request, whose reply arrives later in
 * onReturnDeviceInfo.
 */
package ru.allelix.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;

import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;

/**
 * Turns WisePad callbacks into the Bundle messages that ServiceWisePadHandler and DeviceManager
 * read. DeviceContext keeps one instance; whoever uses the reader sets where the messages go.
 * On connecting it asks for the device info, so pairing also stores the reader's status.
 */
public class WisePadControllerListener implements WisePadController.Listener {

    private Messenger outMessenger;
    private WisePadController wisePadController;

    public WisePadControllerListener(Context context, Messenger outMessenger) {
        // The Context is not kept; only the Messenger is stored.
        this.outMessenger = outMessenger;
    }

    public void setWisePadController(WisePadController wisePadController) {
        this.wisePadController = wisePadController;
    }

    public void setOutMessenger(Messenger outMessenger) {
        this.outMessenger = outMessenger;
    }

    public void startScan() {
        // Starts card detection; the reader answers through the card callbacks below.
        wisePadController.checkCard();
    }

    public void getDeviceInfo() {
        wisePadController.getDeviceInfo();
    }

    /**
     * Takes the amount as the screens format it, e.g. "1 234,50", and hands it on in kopecks.
     */
    public void setAmount(String amount) {
        // This is the same parsing as the audio reader: non-digits are dropped and the leading "0"
        // turns a digit-free string into 0. For example, "1 234,50" gives 123450.
        wisePadController.setAmount(Long.parseLong("0" + amount.replaceAll("\\D", "")));
    }

    public void cancel() {
        wisePadController.cancelCheckCard();
    }

    private void send(Message message) {
        // The keys are logged before the null check, so dropped messages still appear in the log.
        Logger.log("WisePadControllerListener send " + message.getData().keySet());
        if (outMessenger != null) {
            try {
                outMessenger.send(message);
            } catch (RemoteException e) {
                Logger.log(e);
            }
        }
    }

    @Override
    public void onBTv2Connected(BluetoothDevice device) {
        send(Msg.get("connected", "connected"));
        // connected goes out first. The device info reply then produces device_info and
        // battery_level messages.
        wisePadController.getDeviceInfo();
    }

    @Override
    public void onBTv2Disconnected() {
        send(Msg.get("device_unplugged", "device_unplugged"));
    }

    @Override
    public void onWaitingForCard() {
        send(Msg.get("wait_card", "wait_card"));
    }

    @Override
    public void onReturnCardData(String pan, String track2) {
        send(Msg.get("pan", pan, Extras.track, track2));
    }

    @Override
    public void onChipInserted() {
        send(Msg.get("read", "read"));
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> apps) {
        send(Msg.get("selectApp", TextUtils.join(",", apps)));
    }

    @Override
    public void onRequestPinEntry() {
        send(Msg.get("enter_pin", "enter_pin"));
    }

    @Override
    public void onRequestOnlineProcess(String tlv, boolean pinChecked) {
        // When the reader has checked the PIN, a pin_ok entry is added to the auth message;
        // otherwise the message carries only the TLV.
        send(pinChecked ? Msg.get("auth", tlv, "pin_ok", "pin_ok") : Msg.get("auth", tlv));
    }

    @Override
    public void onReturnBatchData(String tlv) {
        send(Msg.get("confirm", tlv));
    }

    @Override
    public void onReturnTransactionResult(boolean approved) {
        send(approved ? Msg.get("final_success", "final_success") : Msg.get("final_error", "final_error"));
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> info) {
        // Unlike the audio reader's listener, this one sends the serial number under device_info.
        send(Msg.get("device_info", "serial_number: " + info.get("serialNumber")));
        send(Msg.get("battery_level", Integer.parseInt(info.get("batteryLevel"))));
    }

    @Override
    public void onError(WisePadController.Error error, String message) {
        // The text goes under messageError here, not errorMessage as in the audio reader's
        // listener. Receivers must read the key of the listener they get messages from.
        send(Msg.get("error", error.name(), "messageError", message));
    }
}
