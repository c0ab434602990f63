/*
 * start stores the device manager and the screen listener, switches Bluetooth on if it is off, and
 * fills the box with one row per bonded device, or with a single message row when there are none.
 * A row tap calls connect, which reports progress and then asks the device manager to connect. The
 * IBluetoothDeviceListener methods pass progress, errors and success on to the screen listener,
 * with errors going to info without a handler. start must run before any of these callbacks, since
 * they use the listener it sets.
 */
package ru.drarelor.lib.print.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.lib.print.IBluetoothDevice;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.R;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Lists the paired Bluetooth devices; tapping one connects it through the device manager given to
 * start(), whose progress and outcome go on to the screen's OnDeviceListListener.
 */
public class DeviceListBox extends LinearLayout implements IBluetoothDeviceListener {

    public interface OnDeviceListListener {
        void success(String message);

        void info(String message, Handler handler);

        void inProgress(String message);
    }

    private IBluetoothDevice bluetoothDevice;
    private OnDeviceListListener listener;

    public DeviceListBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void start(IBluetoothDevice bluetoothDevice, OnDeviceListListener listener) {
        this.bluetoothDevice = bluetoothDevice;
        this.listener = listener;
        // Clears the rows from an earlier start, so calling start again rebuilds the list.
        removeAllViews();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        for (final BluetoothDevice device : adapter.getBondedDevices()) {
            TextView row = new TextView(getContext());
            row.setText(device.getName() + "\n" + device.getAddress());
            row.setBackgroundResource(R.drawable.list_item_selector);
            // This padding is in pixels, not dp.
            row.setPadding(16, 16, 16, 16);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    connect(device.getAddress(), device.getName());
                }
            });
            addView(row);
        }
        // No row was added, meaning there is no bonded device to show.
        if (getChildCount() == 0) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.no_paired_devices);
            addView(empty);
        }
    }

    private void connect(String address, String name) {
        inProgress(getContext().getString(R.string.connecting_to_device, name));
        try {
            // An exception here is reported like a failed connection, with error code 0 and the
            // device name in the text.
            bluetoothDevice.tryConnect(address, name);
        } catch (Exception e) {
            Logger.log(e);
            error(0, getContext().getString(R.string.cannot_connect) + " " + name);
        }
    }

    public void destroy() {
        // Does nothing when start was never called.
        if (bluetoothDevice != null) {
            bluetoothDevice.destroy();
        }
    }

    @Override
    public void inProgress(String message) {
        listener.inProgress(message);
    }

    @Override
    public void error(int errorCode, String errorMessage) {
        // The error code is not passed on; only the text reaches the screen.
        listener.info(errorMessage, null);
    }

    @Override
    public void success(String message) {
        listener.success(message);
    }
}
