/*
 * Bound service that connects a card reader over Bluetooth and relays a client's payment commands
 * to it. The controller and its listener come from DeviceContext, which shares one instance per
 * process and hands the listener this client's Messenger. Commands arrive as Bundles, from started
 * intents or IncomingHandler, and go through onHandleMessage. "start" connects to a paired device
 * by MAC address, and "need_restart" tears the connection down, cycles Bluetooth and calls init
 * again. isStarting stops a second "start" from connecting until stop, a restart or the delayed
 * retry clears it.
 */
package ru.allelix.wisepad;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bbpos.wisepad.WisePadController;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;

public class CardReaderService extends IntentService {

    private Messenger outMessenger;
    final Messenger inMessenger = new Messenger(new IncomingHandler());
    private WisePadController wisePadController;
    private WisePadControllerListener listener;
	/**
	 * Set true once start finds a matching paired device. Reset by stop, "need_restart" or the
	 * delayed retry in start.
	 */
	boolean isStarting = false;

    public CardReaderService() {
        super("CardReaderService.WisePad");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            onHandleMessage(extras);
        }
    }

    private void onHandleMessage(Bundle msg) {
        // Teardown runs only when a start is under way and a controller is held, but init runs in
        // every case.
        if (msg.containsKey("need_restart")) {
	        if (isStarting && wisePadController != null) {
		        Logger.log("before start waitCardThread");

		        Thread waitCardThread = new Thread(
				        new Runnable() {
					        @Override
					        public void run() {
						        // Disconnect and turn bluetooth off in the background
						        try {
							        Logger.log("before disconnect");
							        wisePadController.disconnect();
							        Logger.log("after disconnect");
							        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
							        if (bluetoothAdapter.isEnabled()) {
								        bluetoothAdapter.disable();
								        Logger.log("bluetooth disable");
							        }
						        } catch (Exception ex) {
							        Logger.log(ex);
						        }
					        }
				        }
		        );
		        waitCardThread.start();
		        synchronized (waitCardThread) {
			        try {
				        Logger.log("Waiting for waitCardThread to complete...");
				        // join waits at most 3000 ms and returns whether or not the disconnect
				        // thread has finished. Bluetooth is then switched back on if it is off.
				        waitCardThread.join(3000);
				        Logger.log("waitCardThread completed");
				        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				        if (!bluetoothAdapter.isEnabled()) {
					        bluetoothAdapter.enable();
					        Logger.log("bluetooth enable");
				        }
			        } catch (InterruptedException ex) {
				        Logger.log(ex);
			        }
		        }
		        // Only this field is cleared. DeviceContext keeps its own instance, so the init
		        // call below gets the same controller object back.
		        wisePadController.resetWisePadController();
		        Logger.log("resetWisePadController");
		        wisePadController = null;
		        Logger.log("wisePadController = null");
	        }
	        isStarting = false;
            init();
        } else if (msg.containsKey("start")) {
            start(msg.getString("start"), msg.getString("address"));
        } else if (msg.containsKey("stop")) {
            stop();
        } else if (msg.containsKey("pin")) {
            // "pin", "cancel_pin", "selectAppResponse" and "authEmvResponse" go straight to the
            // controller. "device_info" and "readCard" go through the listener.
            wisePadController.sendPinEntryResult(msg.getString("pin"));
        } else if (msg.containsKey("cancel_pin")) {
            wisePadController.cancelPinEntry();
        } else if (msg.containsKey("device_info"))
            deviceInfo();
        else if (msg.containsKey("readCard"))
            read();
        else if (msg.containsKey("selectAppResponse"))
            wisePadController.selectApplication(msg.getInt("selectAppResponse"));
        else if (msg.containsKey("authEmvResponse"))
            wisePadController.sendOnlineProcessResult(msg.getString("authEmvResponse"));
    }

    /**
     * Fetches the shared controller and listener, which also hands the listener the current client
     * messenger, then tells the client "init". A send with no client messenger, or any other
     * failure, is only logged.
     */
    private void init() {
        Logger.log("start init");
        try {
            wisePadController= DeviceContext.getWisePadController(getApplicationContext(), this.outMessenger);
            listener = DeviceContext.getListener();
            this.outMessenger.send(Msg.get("init", "init"));
        } catch (RemoteException rx) {
            Logger.log(rx);
        } catch (Exception ex) {
            Logger.log(ex);
        }
    }

    private void read() {
        listener.startScan();
    }

    private void deviceInfo() {
        listener.getDeviceInfo();
    }

	/**
	 * Connect to device
	 * @param amount - payment amount
	 * @param address - MAC address
	 */
    private void start(String amount, String address) {
	    // Fetched on every start, even when a connection is under way, so the listener always
	    // holds the current client messenger.
	    wisePadController= DeviceContext.getWisePadController(getApplicationContext(), this.outMessenger);
	    if (!isStarting) {
	        Logger.log("start connect to device with "+address);
		    listener.setAmount(amount);
		    BluetoothDevice bluetoothDevice = null;
		    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		    // enable() only requests that Bluetooth be turned on and returns at once.
		    if (!bluetoothAdapter.isEnabled()) {
			    bluetoothAdapter.enable();
		    }

		    Object[] pairedObjects = BluetoothAdapter.getDefaultAdapter().getBondedDevices().toArray();

		    for (int i = 0; i < pairedObjects.length; i++) {
			    Logger.log("BluetoothDevice " + ((BluetoothDevice) pairedObjects[i]).getName() + ":" + ((BluetoothDevice) pairedObjects[i]).getAddress());
			    // Only bonded devices are searched, and MAC addresses are compared with exact,
			    // case-sensitive string equality, so an unpaired reader is never found.
			    if (((BluetoothDevice) pairedObjects[i]).getAddress().equals(address)) {
				    bluetoothDevice = (BluetoothDevice) pairedObjects[i];
				    break;
			    }
		    }
		    if (bluetoothDevice != null) {
			    isStarting = true;
			    // If the controller already reports a connection mode and a present device, the
			    // client is told "connected" at once instead of connecting again.
			    if (wisePadController.getConnectionMode() != WisePadController.ConnectionMode.NONE && wisePadController.isDevicePresent()) {
				    Logger.log("connectionMode " + wisePadController.getConnectionMode());
				    Logger.log("deviseIsPreset " + wisePadController.isDevicePresent());

				    try {
					    this.outMessenger.send(Msg.get("connected", "connected"));
				    } catch (RemoteException rx) {
					    Logger.log(rx);
				    }
			    } else {
				    Logger.log("startBTv2 " + bluetoothDevice);
				    wisePadController.connect(bluetoothDevice);
				    Logger.log("connectionMode " + wisePadController.getConnectionMode());
				    Logger.log("deviseIsPreset " + wisePadController.isDevicePresent());
			    }
		    } else {
			    Logger.log("CardReaderService bluetoothDevice is null");

			    // ask for a restart 3 seconds later, without holding the thread that called start
			    new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
						try {
							isStarting = false;
							outMessenger.send(Msg.get("need_restart","need_restart"));
						} catch (RemoteException rx) {
							Logger.log(rx);
						}
				    }
			    }, 3000);
		    }
	    }
    }

	/**
	 * Cancel the current reader operation.
	 */
    private void stop() {
        Logger.log("stop");
        // Clearing the flag lets the next "start" try to connect again.
        isStarting = false;
        listener.cancel();
    }

    /**
     * Хендлер принимает сообщения от клиентов сервиса
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Logger.log("CardReaderService got message: ");
            Bundle extras = msg.getData();
            if (extras != null) {
                onHandleMessage(extras);
            }
        }
    }

    /**
     * Клиент подключился
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("bind CardReaderService");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.outMessenger = (Messenger) extras.get("MESSENGER");
        }
	    // init sends "init" to the client right away, so the messenger must be stored before it
	    // runs.
	    init();
        return inMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("unbind CardReaderService");
        // stop also clears isStarting, so a later bind and start connect afresh.
        stop();
        return super.onUnbind(intent);
    }
}
