/*
 * Runs the printer setup screen. It first asks for location and Bluetooth permissions, then builds
 * the printer manager and calls its setup with this activity. A result that comes back with
 * request code 1 carries device settings; these are stored in the activity's intent and used to
 * connect after the same permission check. The listener switches the layout between the progress
 * box and the result box. Its OK button closes the screen with RESULT_OK or RESULT_CANCELED and
 * returns the intent that holds the settings.
 */
package ru.drarelor.lib.print;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.PermissionTools;
import ru.drarelor.merchant.common.view.ConfirmAlert;

public class SetupActivity extends Activity {

    /**
     * Extra key under which the intent delivered to onActivityResult carries the device settings
     * string.
     */
    public static final String DEVICE_SETTINGS = "ECR_DEVICE_SETTINGS";
    /**
     * These request codes let onRequestPermissionsResult resume either setup or connect once the
     * permissions are granted.
     */
    private static final int PERMISSION_SETUP = 1001;
    private static final int PERMISSION_CONNECT = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_act);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Bluetooth device discovery on Android also needs location permission, so both groups are
        // requested together.
        String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN,
        };
        if (!PermissionTools.hasPermissions(this, PERMISSIONS)) {
            Logger.log("!hasPermissions " + PERMISSIONS);

            // Setup then runs later from permissionGranted, and only after every permission is
            // granted.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_SETUP);
        } else {
            setup();
        }
    }

    /**
     * The manager class id is fixed to ATOL, so this screen always sets up that model.
     */
    private void setup(){
        // createPrinterManager returns null on any failure, which is then shown as an error.
        IBluetoothDevice bluetoothDevice = PrinterManagerFabric.createPrinterManager(
                DeviceSettings.getPrinterManagerClassById(DeviceModel.ATOL), deviceListener, this);
        if (bluetoothDevice == null) deviceListener.error(CommonPrinterErrors.EC_DISABLED, CommonPrinterErrors.EM_DISABLED);
        else bluetoothDevice.setup(this);
    }

    /**
     * Stores the settings in the activity's own intent. They then survive the asynchronous
     * permission round trip, and setResult(getIntent()) later returns them to the caller.
     */
    private void connect(String deviceSettings){
        getIntent().putExtra("settings", deviceSettings);

        String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN,
        };
        if (!PermissionTools.hasPermissions(this, PERMISSIONS)) {
            Logger.log("!hasPermissions " + PERMISSIONS);

            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CONNECT);
        } else {
            doConnect();
        }
    }

    /**
     * Builds a new manager instance for every connect attempt. A missing manager or an error thrown
     * by tryConnect is shown as a connection error.
     */
    private void doConnect(){
        IBluetoothDevice bluetoothDevice = PrinterManagerFabric.createPrinterManager(
                DeviceSettings.getPrinterManagerClassById(DeviceModel.ATOL), deviceListener, this);
        Logger.log("doConnect with settings " + getIntent().getStringExtra("settings"));
        try {
            // The device manager class argument is passed as null.
            bluetoothDevice.tryConnect(getIntent().getStringExtra("settings"), null);
        } catch (Exception e) {
            Logger.log(e);
            deviceListener.error(CommonPrinterErrors.EC_HARDWARE, CommonPrinterErrors.EM_HARDWARE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.log("onRequestPermissionsResult requestCode " + requestCode);
        Logger.log("permissions: " + permissions);
        Logger.log("grantResults: " + grantResults);

        // Index i pairs each grant result with the permission name at the same position, and the
        // loop collects the names that were not granted.
        int i = 0;
        final ArrayList<String> denied = new ArrayList<>();
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
            i++;
        }
        // A single denial is enough to show the prompt. OK re-requests only the denied permissions
        // under the same request code, so a later full grant resumes the original flow. Cancel
        // finishes the activity without setting a result.
        if (denied.size() > 0) {
            Logger.log("permission denied, boo! Disable the functionality that depends on this " +
                    "permission");

            ConfirmAlert.show(getString(R.string.attention),
                    getString(R.string.permission_required),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            PermissionTools.checkPermissions(SetupActivity.this,
                                    PermissionTools.convert(denied), requestCode);
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            cancelGrantedPermission(requestCode);
                        }
                    },
                    this);

        } else {
            Logger.log("permissions was granted.");
            permissionGranted(requestCode);
        }
    }

    /**
     * Any code other than PERMISSION_SETUP, PERMISSION_CONNECT included, leads to doConnect, which
     * reads the settings that connect stored in the intent.
     */
    protected void permissionGranted(int requestCode){
        if (requestCode == PERMISSION_SETUP) {
            setup();
        } else {
            doConnect();
        }
    }

    /**
     * The request code is ignored; declining the prompt always closes the screen.
     */
    protected void cancelGrantedPermission(int requestCode){
        finish();
    }

    /**
     * Shared by setup and doConnect. Each callback touches views, so it has to run on the main
     * thread.
     */
    private IBluetoothDeviceListener deviceListener = new IBluetoothDeviceListener() {

        @Override
        public void inProgress(String message) {
            // Shows the progress box with the message and hides any earlier result.
            findViewById(R.id.progressBox).setVisibility(View.VISIBLE);
            findViewById(R.id.resultBox).setVisibility(View.GONE);

            TextView textView = (TextView) findViewById(R.id.messageText);
            textView.setText(message);
        }

        @Override
        public void error(int errorCode, String errorMessage) {
            findViewById(R.id.resultBox).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBox).setVisibility(View.GONE);

            TextView textView = (TextView) findViewById(R.id.resultText);
            textView.setText(errorMessage);
            // Each call replaces the button's click listener, so the button reflects the latest
            // outcome: an error closes with RESULT_CANCELED, a success with RESULT_OK, both
            // returning the intent with any stored settings.
            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_CANCELED, getIntent());
                    finish();
                }
            });
        }

        @Override
        public void success(String message) {
            findViewById(R.id.resultBox).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBox).setVisibility(View.GONE);

            TextView textView = (TextView) findViewById(R.id.resultText);
            textView.setText(message);
            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    };

    /**
     * Only request code 1 with non-null extras is handled, whatever the resultCode. The
     * DEVICE_SETTINGS string starts the connect flow, and every other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1) && (data != null) && (data.getExtras() != null)) {
            String deviceSettings = data.getExtras().getString(DEVICE_SETTINGS);
            Logger.log("DEVICE_SETTINGS \n" + deviceSettings);

            connect(deviceSettings);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity stays open; other keys get the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
