// Stand-in for the WisePad Bluetooth reader's SDK controller: connects to the paired device whose
// address a run has put in range (setDeviceInRange), then reads the card a run presents
// (present(devices.Card), see devices.EmvReader). Losing the device disconnects it; connecting to
// one that is not in range fails after the Bluetooth connect timeout (CONNECT_TIMEOUT_MS).
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import devices.EmvReader;

public class WisePadController extends EmvReader {

    public enum ConnectionMode { NONE, BLUETOOTH }

    public interface Listener extends EmvReader.Listener {
        void onBTv2Connected(BluetoothDevice device);

        void onBTv2Disconnected();
    }

    private static final long CONNECT_TIMEOUT_MS = 5000;
    private static WisePadController instance;
    private static String deviceInRange;
    private BluetoothDevice connected;

    private WisePadController(Listener listener) {
        super(listener);
    }

    public static WisePadController getInstance(Context context, Listener listener) {
        if (instance == null) {
            instance = new WisePadController(listener);
        }
        return instance;
    }

    /** The address of the WisePad that is on and near, or null. */
    public static void setDeviceInRange(String address) {
        deviceInRange = address;
        if (instance != null && instance.connected != null && !instance.connected.getAddress().equals(address)) {
            instance.disconnect();
        }
    }

    public ConnectionMode getConnectionMode() {
        return connected != null ? ConnectionMode.BLUETOOTH : ConnectionMode.NONE;
    }

    public boolean isDevicePresent() {
        return connected != null;
    }

    public void connect(final BluetoothDevice device) {
        if (device.getAddress().equals(deviceInRange)) {
            connected = device;
            handler.post(() -> ((Listener) listener).onBTv2Connected(device));
        } else {
            handler.postDelayed(() -> listener.onError(Error.FAIL_TO_START_BTV2, "No WisePad at " + device.getAddress()), CONNECT_TIMEOUT_MS);
        }
    }

    public void disconnect() {
        if (connected != null) {
            handler.post(((Listener) listener)::onBTv2Disconnected);
        }
        resetWisePadController();
    }

    public void resetWisePadController() {
        cancelCheckCard();
        connected = null;
    }

    public void checkCard() {
        if (connected == null) {
            handler.post(() -> listener.onError(Error.COMM_LINK_UNINITIALIZED, "WisePad not connected"));
        } else {
            startCheckCard();
        }
    }

    @Override
    protected String serialNumber() {
        return connected != null ? connected.getAddress().replace(":", "") : null;
    }
}
