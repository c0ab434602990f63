/*
 * Base activity for screens that talk to a cash register printer. It creates a printer manager
 * when the screen starts or resumes and destroys it on pause or on any error. This activity is the
 * manager's listener, so the manager's errors come back to error(), which shows one dialog at a
 * time. A configuration error offers to open the register setup screen with request code
 * CONNECTING_TO_FP, and cancelling it calls the subclass's printCanceled. A broadcast receiver
 * registered between onStart and onStop only logs Bluetooth events.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import ru.drarelor.lib.print.CommonPrinterErrors;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.IPrinterManager;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public abstract class AEcrActivity extends AAsyncActivity implements IBluetoothDeviceListener{

    /**
     * This static Handler is shared by every instance and bound to the thread that first loads the
     * class. It is used only to post error calls out of startPrinterManager.
     */
    final static Handler handler = new Handler();
	/**
	 * Request code passed to ViewLocator.goToConfigECR, so the result of the setup screen can be
	 * recognised.
	 */
	protected final int CONNECTING_TO_FP = 0x00000105;

    /**
     * Null means there is no live manager. startPrinterManager creates one only while this is
     * null, and stopPrinterManager destroys it and sets it back to null.
     */
    protected IPrinterManager bluetoothDevice = null;
    /**
     * The error or setup dialog currently open. Both error() and configurePrinter skip showing a
     * new one while it is still on screen.
     */
    private Dialog dialog = null;

    @Override
    public void successResult(ResponseBase responseBase) {

    }

    /**
     * Read again from DefaultValue each time startPrinterManager builds a manager.
     */
    private boolean isEcrEnabled = false;

    /**
     * Adding these flags turns the screen on and keeps it on. Any exception from the window is
     * logged and swallowed, and screenOff does the same when it clears them.
     */
    protected void screenOn() {
        try {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } catch (Exception e) {
            Logger.log(e);
        }
    }

    protected void screenOff() {
        try {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    protected void create() {
        Logger.log(getActivity().getClass().getName() + " - create");
        // onPostResume calls this too. The null check inside keeps the two calls from building a
        // second manager.
        startPrinterManager();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void inProgress(String message) {
        Logger.log("AEcrActivity inProgress " + message);
    }

    protected void configurePrinter(String message) {
        // When fiscalization is required, the fixed need_config_fr text replaces the given
        // message. Confirming opens the register setup screen, and cancelling hands control to
        // printCanceled.
        if (dialog == null || !dialog.isShowing()) {
            dialog = ConfirmAlert.show(getString(R.string.attention),
                    def.fiscalizationRequired == EnableStatus.Enabled ? getString(R.string.need_config_fr) : message,
                    getString(R.string.turn),
                    getString(R.string.cancel), new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            ViewLocator.goToConfigECR(getActivity(), getActivity().getIntent(), CONNECTING_TO_FP);
                            Logger.log("printer configured -- gonna run something...");
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            printCanceled();
                        }
                    }, getActivity());
        }
    }

    /**
     * The printer manager is released before any dialog, so each error drops the connection. Code
     * EC_NEED_CONFIGURATION leads to the setup prompt; any other code shows an alert that returns
     * home.
     */
    @Override
    public void error(int code, String message) {
        Logger.log("AEcrActivity - error: " + code + " " + message);
        stopPrinterManager();

        if (dialog == null || !dialog.isShowing()) {
            if (code == CommonPrinterErrors.EC_NEED_CONFIGURATION) {
                configurePrinter(message);
            } else {
                dialog = Alert.show(getString(R.string.error),
                        message, getString(R.string.return_msg), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                goHome();
                            }
                        }, getActivity());
            }
        }
    }

    protected abstract void printCanceled();

    @Override
    public ResponseBase sendToService(Object... requestBase) {
        return null;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only logs. For adapter state changes it also logs the previous and new states, and
            // -999 shows that the extra was missing.
            Logger.log("DeviceListBox - received " + action);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Logger.log("from " + intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -999) + " to " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -999));
            }
            if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                Logger.log("from " + intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -999) + " to " + intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -999));
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered under three filters. The single unregisterReceiver in
        // onStop removes it from all of them.
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister broadcast listeners
        unregisterReceiver(mReceiver);
    }

    @Override
	protected void onPause() {
		super.onPause();
		Logger.log(getActivity().getClass().getName() + " - onPause");
		// Releasing the manager on pause means the printer connection is not held in the
		// background. onPostResume builds a new one.
		stopPrinterManager();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Logger.log(getActivity().getClass().getName() + " - onPostResume");
		startPrinterManager();
    }

    /**
     * Does nothing if a manager already exists. Errors are posted instead of called directly, so
     * the dialogs appear after the current lifecycle callback ends; EC_DISABLED means ECR use is
     * off, EC_NEED_CONFIGURATION means no usable printer manager.
     */
    protected void startPrinterManager() {
        if (bluetoothDevice == null) {
            // Example: with register use turned off, EC_DISABLED is posted. error() sees that it
            // is not EC_NEED_CONFIGURATION and shows the alert that returns home.
            isEcrEnabled = DefaultValue.isEcrEnabled(getApplicationContext());

            if(!isEcrEnabled) {
                handler.post(new Runnable() {
                    public void run() {
                        error(CommonPrinterErrors.EC_DISABLED,
                            CommonPrinterErrors.EM_DISABLED);
                    }
                });
            } else {
                String pmClass = settings.getPrinterManagerClass();
                if (pmClass == null) {
                    handler.post(new Runnable() {
                        public void run() {
                            error(CommonPrinterErrors.EC_NEED_CONFIGURATION,
                                CommonPrinterErrors.EM_NEED_CONFIGURATION);
                        }
                    });
                } else {
                    // This activity is passed as the listener, so later errors from the manager
                    // come back to error(), which also stops it.
                    bluetoothDevice = ((IApp)getApplication()).getBluetoothDevice(pmClass, this, getActivity());
                    if (bluetoothDevice == null) {
                        handler.post(new Runnable() {
                            public void run() {
                                error(CommonPrinterErrors.EC_NEED_CONFIGURATION,
                                    CommonPrinterErrors.EM_NEED_CONFIGURATION);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Synchronized, so the destroy and the reset to null happen as one step. The next
     * startPrinterManager then builds a fresh manager.
     */
    protected synchronized void stopPrinterManager() {
        if (bluetoothDevice != null) {
            bluetoothDevice.destroy();
            bluetoothDevice = null;
        }
    }

}
