/*
 * Adapts the card reader to the IBluetoothDevice interface. tryConnect hands the shared
 * DeviceContext listener a local Messenger, connects to the paired device, and turns the reader's
 * replies into saved settings and success or error callbacks. Callbacks are posted through
 * mainHandler, so printerListener runs on the looper of the thread that built this object.
 * tryDisconnect only forgets the saved reader configuration.
 */
package ru.allelix.wisepad;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.bbpos.wisepad.WisePadController;

import ru.drarelor.lib.print.IBluetoothDevice;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.common.logger.Logger;

public class DeviceManager implements IBluetoothDevice {

	private IBluetoothDeviceListener printerListener;
	private Handler mainHandler = new Handler();
	WisePadController wisePadController = null;
	/**
	 * Being private, this constructor leaves no way to build a manager without a listener and
	 * context.
	 */
	private DeviceManager(){
	}
	private Context context;
	public DeviceManager(IBluetoothDeviceListener printerListener, Context context) {
		this.context = context;
		this.printerListener = printerListener;
	}
	private void error(final int code, final String error){
		Logger.log("error "+code+" '"+error+"'");
		Logger.log("ожидаемая ошибка");
		Logger.log(new Exception(error));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				printerListener.error(code, error);
			}
		});
	}

	@Override
	public void setup(Activity activity)  {

	}

	@Override
	public void tryConnect(final String address, final String name) throws Exception {
		Logger.log("DeviceManager.tryConnect to "+name+" with address "+address);

		// Built on the calling thread's looper, so tryConnect must run on a thread that has one.
		// The handler checks four reply keys in order and ignores the rest. On "connected" it
		// saves the address and name as the WISEPAD device before reporting success.
		Messenger outMessenger = new Messenger(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Logger.log("got outMessenger");
				Logger.log(msg.getData());
				if (msg.getData().containsKey("device_info")) {
					DeviceSettings.saveDeviceStatus(context, DeviceModel.WISEPAD, msg.getData().getString("device_info"));
				} else if (msg.getData().containsKey("battery_level")) {
					DeviceSettings.saveBattery(context, msg.getData().getInt("battery_level"));
				} else if (msg.getData().containsKey("connected")) {
					DeviceSettings.saveDeviceSettings(context,DeviceModel.WISEPAD, address, name);
					success(context.getString(R.string.device_connected));
				} else if (msg.getData().containsKey("error")) {
					error(0, context.getString(R.string.cannot_connect) + name +context.getString(R.string.with)+address);
				}
			}
		});
		// Passing outMessenger replaces the messenger held by the shared listener, including one
		// set by a bound service client.
		wisePadController = DeviceContext.getWisePadController(context,outMessenger);
		BluetoothDevice bluetoothDevice = null;
		Object[] pairedObjects = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();
		for (int i=0;i<pairedObjects.length;i++) {
			if (((BluetoothDevice)pairedObjects[i]).getAddress().equals(address)) {
				bluetoothDevice = (BluetoothDevice)pairedObjects[i];
				break;
			}
		}

		if (bluetoothDevice != null) {
			Logger.log("startBTv2 " + bluetoothDevice);
			Logger.log("wisePadController.getConnectionMode " + wisePadController.getConnectionMode());
			// A reader that is already connected and present is disconnected first, so the connect
			// below starts a new link.
			if (wisePadController.getConnectionMode() != WisePadController.ConnectionMode.NONE) {
				Logger.log("wisePadController.isDevicePresent " + wisePadController.isDevicePresent());
				if (wisePadController.isDevicePresent()) {
					Logger.log("wisePadController.disconnect start");
					wisePadController.disconnect();
					Logger.log("wisePadController.disconnect done");
				}
			}
			Logger.log("wisePadController.connect to " + bluetoothDevice);
			wisePadController.connect(bluetoothDevice);
			Logger.log("wisePadController.connect done");
		}
		else {
			Logger.log("DeviceManager bluetoothDevice is null");
			// A MAC address that is not among the bonded devices is reported as an error, and no
			// connection is attempted.
			error(0, context.getString(R.string.cannot_connect) + name + context.getString(R.string.with) + address);
		}
	}

	@Override
	public void tryDisconnect(String address, String name) throws Exception {
		Logger.log("DeviceManager.tryDisconnect to "+name+" with address "+address);

		// The reader itself is not disconnected here. Only its stored configuration is forgotten
		// before success is reported.
		DeviceSettings.forgotReaderConfiguration(context);
		success(context.getString(R.string.device_disconnected));
	}

	@Override
	public void status() {
		success(context.getString(R.string.device_status_updated));
	}

	private void success(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				printerListener.success(message);
			}
		});
	}

	@Override
	public void destroy() {
	}

}
