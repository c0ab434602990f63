/*
 * Owns one EmvSwipeController built with this object as its listener, so the reader's callbacks
 * arrive in the overrides below and are relayed as messages through the Messenger given at
 * construction. Screen code drives the reader through the pass-through methods (card check, PIN,
 * application choice, online result), and the reader answers later through the callbacks. The
 * audio profile is read from Settings when the controller is built, and both setAutoConfig and
 * onAutoConfigCompleted write it back there. destroy stops the audio that the constructor started.
 */
package ru.allelix.emvswipe2;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.bbpos.emvswipe.EmvSwipeController;

import java.util.ArrayList;
import java.util.Hashtable;

import ru.allelix.emvswipe2.utils.Settings;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;

/**
 * Drives the EmvSwipe audio reader for one bound service and turns its callbacks into the Bundle
 * messages ServiceEmvSwipe2Handler and ConfigEmvSwipeReaderActivity read. The audio profile is
 * kept in utils.Settings and set on the reader each time it is built.
 */
public class MyEmvSwipeControllerListener implements EmvSwipeController.Listener {

    private final Context context;
    private final Messenger messenger;
    private final EmvSwipeController controller;

    public MyEmvSwipeControllerListener(Context context, Messenger messenger) {
        this.context = context;
        this.messenger = messenger;
        controller = new EmvSwipeController(context, this);
        // The saved profile is applied before startAudio, so the reader starts with it.
        controller.setConfig(Settings.getConfig(context));
        controller.startAudio();
    }

    /**
     * Takes the amount as the screens format it, e.g. "1 234,50", and hands it on in kopecks.
     */
    public void setAmount(String amount) {
        // Every non-digit is stripped, including spaces, commas and any minus sign. The leading
        // "0" lets a string with no digits parse as 0. Example: "1 234,50" becomes "123450", then
        // "0123450", which parses as 123450. More digits than a long can hold make parseLong throw
        // NumberFormatException.
        controller.setAmount(Long.parseLong("0" + amount.replaceAll("\\D", "")));
    }

    /**
     * Applies the profile to the running reader and stores it so that the next listener built
     * starts with it. It is then reported as auto_config_setup.
     */
    public void setAutoConfig(String config) {
        controller.setConfig(config);
        Settings.saveConfig(context, config);
        sendMessage(Msg.get("auto_config_setup", config));
    }

    public void startAutoConfig() {
        controller.startAutoConfig();
    }

    public void getDeviceInfo() {
        controller.getDeviceInfo();
    }

    public void sendPinEntryResult(String pin) {
        controller.sendPinEntryResult(pin);
    }

    public void cancelPinEntry() {
        controller.cancelPinEntry();
    }

    public void checkCard() {
        controller.checkCard();
    }

    public void selectApplication(int index) {
        controller.selectApplication(index);
    }

    public void sendOnlineProcessResult(String tlv) {
        controller.sendOnlineProcessResult(tlv);
    }

    /**
     * Any exception from the send, such as a dead receiver, is only logged. The message is dropped
     * and the caller is not told.
     */
    public void sendMessage(Message message) {
        try {
            messenger.send(message);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public void destroy() {
        // Nothing in this class starts audio again; only a new listener does.
        controller.stopAudio();
    }

    @Override
    public void onDevicePlugged() {
        sendMessage(Msg.get("device_plugged", "device_plugged"));
    }

    @Override
    public void onDeviceUnplugged() {
        sendMessage(Msg.get("device_unplugged", "device_unplugged"));
    }

    @Override
    public void onNoDeviceDetected() {
        sendMessage(Msg.get("no_device_detected", "no_device_detected"));
    }

    @Override
    public void onAutoConfigProgressUpdate(double percent) {
        // The percentage is truncated, not rounded, and sent with a leading space: 42.9 becomes "
        // 42%".
        sendMessage(Msg.get("auto_config_progress", " " + (int) percent + "%"));
    }

    @Override
    public void onAutoConfigCompleted(String config) {
        // Stored so that the next listener's constructor applies it through Settings.getConfig.
        Settings.saveConfig(context, config);
        sendMessage(Msg.get("auto_config_save", config));
    }

    @Override
    public void onWaitingForCard() {
        // Only logged; no message goes to the Messenger for this event.
        Logger.log("EmvSwipe waits for a card");
    }

    @Override
    public void onReturnCardData(String pan, String track2) {
        // The track data travels in the same message under the Extras.track key.
        sendMessage(Msg.get("pan", pan, Extras.track, track2));
    }

    @Override
    public void onChipInserted() {
        sendMessage(Msg.get("read", "read"));
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> apps) {
        // Application names are joined with commas. The index the user picks comes back through
        // selectApplication.
        sendMessage(Msg.get("selectApp", TextUtils.join(",", apps)));
    }

    @Override
    public void onRequestPinEntry() {
        sendMessage(Msg.get("enter_pin", "enter_pin"));
    }

    @Override
    public void onRequestOnlineProcess(String tlv, boolean pinChecked) {
        sendMessage(Msg.get("auth", tlv));
    }

    @Override
    public void onReturnBatchData(String tlv) {
        sendMessage(Msg.get("confirm", tlv));
    }

    @Override
    public void onReturnTransactionResult(boolean approved) {
        sendMessage(approved ? Msg.get("final_success", "final_success") : Msg.get("final_error", "final_error"));
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> info) {
        // Two messages are sent: the serial number as readable text under info, then the battery
        // level parsed to an int.
        sendMessage(Msg.get("info", "serial_number: " + info.get("serialNumber")));
        sendMessage(Msg.get("battery_level", Integer.parseInt(info.get("batteryLevel"))));
    }

    @Override
    public void onError(EmvSwipeController.Error error, String message) {
        // The error enum's constant name and the reader's text travel together, with the text
        // under the errorMessage key.
        sendMessage(Msg.get("error", error.name(), "errorMessage", message));
    }
}
