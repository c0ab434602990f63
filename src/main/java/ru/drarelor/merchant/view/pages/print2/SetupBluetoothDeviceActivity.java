/*
 * Sets up a Bluetooth device for the print library once location and Bluetooth permissions are
 * held. startConnect picks one of three layouts from the launching intent. A device model extra
 * goes straight to connect2Device, which obtains an IBluetoothDevice and starts the DeviceListBox
 * with this activity as its listener. An address plus name only shows those details, and otherwise
 * a choice of device kinds is offered. The three LinearLayout fields are assigned only in
 * startConnect, so connect2Device depends on it having run, and the list box is destroyed in
 * onStop.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.lib.print.IBluetoothDevice;
import ru.drarelor.lib.print.PrinterManagerFabric;
import ru.drarelor.lib.print.SetupActivity;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.lib.print.view.DeviceListBox;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.PermissionTools;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class SetupBluetoothDeviceActivity extends ALocationActivity implements DeviceListBox.OnDeviceListListener {

    /**
     * Request code sent with the permission request; the two permission overrides below ignore the
     * code they receive.
     */
    private final static int PERMISSION_ALL = 1001;

    private LinearLayout disconnectedBox;
    private LinearLayout connectedBox;
    private LinearLayout sortList;

    /**
     * Stores the model in this activity's own intent first, because success and getTopBarTitle
     * read it back from there to pick their texts. Both branches pass the manager class mapped
     * from the model, the list box and this activity.
     */
    private void connect2Device(DeviceModel deviceModel) {
        Logger.log("connect2Device " + deviceModel);
        getIntent().putExtra(Extras.deviceModel, deviceModel);
        sortList.setVisibility(View.GONE);
        connectedBox.setVisibility(View.GONE);
        disconnectedBox.setVisibility(View.VISIBLE);
        IBluetoothDevice bluetoothDevice;
        // One model gets a fresh manager from PrinterManagerFabric, while every other model is
        // obtained through the application object.
        if (deviceModel.equals(DeviceModel.WISEPAD)) {
            bluetoothDevice = PrinterManagerFabric.createDeviceManager(DeviceSettings.getPrinterManagerClassById(deviceModel), getBox(), getActivity());
        } else {
            bluetoothDevice = ((IApp) getApplication()).getBluetoothDevice(
                    DeviceSettings.getPrinterManagerClassById(deviceModel), getBox(), getActivity());
        }
        Logger.log("bluetoothDevice " + bluetoothDevice);
        // This activity is passed as the box's OnDeviceListListener, whose success, info and
        // inProgress methods are implemented below.
        getBox().start(bluetoothDevice, this);
    }

    protected void create() {
        Logger.log("SetupBluetoothDeviceActivity - create");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Logger.log("onPostCreate SetupBluetoothDeviceActivity");
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
        };
        // If any of the four permissions is missing, only the request is made here, and
        // startConnect is reached later through permissionGranted.
        if (!PermissionTools.hasPermissions(getActivity(), PERMISSIONS)) {
            Logger.log("!hasPermissions " + PERMISSIONS);
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSION_ALL);
        } else {
            startConnect();
        }
    }

    /**
     * Extras are checked in a fixed order: a device model wins over an address and name pair, and
     * the device-kind buttons appear only when neither is present.
     */
    private void startConnect() {
        Logger.log("startConnect");
        disconnectedBox = (LinearLayout) findViewById(R.id.disconnectedBox);
        connectedBox = (LinearLayout) findViewById(R.id.connectedBox);
        sortList = (LinearLayout) findViewById(R.id.sortList);
        if (getActivity().getIntent().hasExtra(Extras.deviceModel)) {
            connect2Device((DeviceModel) getActivity().getIntent().getSerializableExtra(Extras.deviceModel));
        } else if (getIntent().hasExtra(Extras.address) && getIntent().hasExtra("name")) {
            // Shows the connected box with the given address and name and starts no connection.
            connectedBox.setVisibility(View.VISIBLE);
            disconnectedBox.setVisibility(View.GONE);
            sortList.setVisibility(View.GONE);
            String address = getIntent().getStringExtra(Extras.address);
            ((TextView) findViewById(R.id.addressView)).setText(address);
            String name = getIntent().getStringExtra("name");
            ((TextView) findViewById(R.id.nameView)).setText(name);
        } else {
            sortList.setVisibility(View.VISIBLE);
            disconnectedBox.setVisibility(View.GONE);
            connectedBox.setVisibility(View.GONE);

            findViewById(R.id.btnAtol).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This device kind is configured in the library's SetupActivity under request
                    // code 1, which onActivityResult checks.
                    Intent intent = new Intent(getActivity(), SetupActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
            findViewById(R.id.btnShtrih).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connect2Device(DeviceModel.SHTRIH);
                }
            });
        }
    }

    /**
     * Closes the screen for any request code, so a refused permission ends the setup.
     */
    @Override
    protected void cancelGrantedPermission(int requestCode) {
        finish();
    }

    @Override
    protected void permissionGranted(int requestCode) {
        startConnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result carrying extras closes this screen whatever the result code; null data or no
        // extras leaves it open.
        if (requestCode == 1 && data != null && data.getExtras() != null) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        // The list box is released on every stop, before the superclass handling runs.
        getBox().destroy();
        super.onStop();
    }

    @Override
    public void success(String message) {
        Logger.log("SetupBluetoothDeviceActivity - success " + message);
        // Reads the model stored by connect2Device to choose the success text; pressing OK closes
        // the screen.
        DeviceModel deviceModel = (DeviceModel) getIntent().getSerializableExtra(Extras.deviceModel);

        Alert.show(getString(R.string.attention),
                getString(deviceModel.getSuccessMessageResId()),
                getString(R.string.ok), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        finish();
                    }
                }, getActivity());
    }

    @Override
    public void info(String message, Handler handler) {
        // The message is shown as given, and the caller's handler receives the OK press.
        Alert.show(getString(R.string.attention), message,
                getString(R.string.ok), handler, getActivity());
    }

    @Override
    public void inProgress(String message) {
        Logger.log("SetupBluetoothDeviceActivity - inProgress " + message);
    }

    DeviceListBox getBox() {
        // Looks the view up on each call rather than keeping a field.
        return (DeviceListBox) findViewById(R.id.deviceListBox);
    }

    @Override
    protected String getTopBarTitle() {
        DeviceModel deviceModel = (DeviceModel) getIntent().getSerializableExtra(Extras.deviceModel);
        // Without a model extra the generic short connect title is used.
        if (deviceModel == null) {
            return getString(R.string.connect_ecr_short);
        } else {
            return getString(deviceModel.getTitleActivityResId());
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.setup_bloetooth_device_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stopPropagation = true;
        switch (keyCode) {
            // the search key is swallowed
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                // Every other key goes to the superclass, and its result is returned.
                stopPropagation = super.onKeyDown(keyCode, event);
        }
        return stopPropagation;
    }

}
