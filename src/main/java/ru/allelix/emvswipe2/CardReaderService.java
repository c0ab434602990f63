/*
 * Bound service that relays a client's card-reader commands to a MyEmvSwipeControllerListener,
 * which is given the client's Messenger. Commands arrive as Bundles, either as started intents on
 * the IntentService worker thread or as messages to IncomingHandler. Both paths meet in
 * onHandleMessage. The listener is created in onBind and destroyed and cleared in onUnbind, so
 * commands only reach it between a bind and the matching unbind.
 */
package ru.allelix.emvswipe2;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;

public class CardReaderService extends IntentService {

    private static final String stop = "stop";
    private static final String start = "start";

    private Messenger outMessenger;
    /**
     * Created while the service object is constructed, so IncomingHandler uses the looper of the
     * thread that constructs the service, not the IntentService worker thread.
     */
    final Messenger inMessenger = new Messenger(new IncomingHandler());
    private MyEmvSwipeControllerListener emvSwipeControllerListener;

    public CardReaderService() {
        super(CardReaderService.class.getSimpleName());

        // StrictMode exists from API level 9 on. The policy built here permits every operation,
        // and it is set only for the thread that runs this constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            } catch (Exception ex) {
                Logger.log(ex.getMessage());
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            onHandleMessage(extras);
        }
    }

    /**
     * Only the first matching key is acted on, in this order, so a Bundle holding both "stop" and
     * "start" only reaches stop(). Both "restart" and "readCard" start a new card check. Every
     * branch but "stop" uses the listener, so a bind must come first.
     */
    private void onHandleMessage(Bundle msg) {
        if (msg.containsKey(stop))
            stop();
        else if (msg.containsKey(start))
            start(msg.getString(start));
        else if (msg.containsKey("auto_config")) {
            // A missing or empty configuration string is not passed on. Instead the client is sent
            // "auto_config_setup" with the value "null".
            if (msg.getString("auto_config") != null && msg.getString("auto_config").length() > 0) {
                emvSwipeControllerListener.setAutoConfig(msg.getString("auto_config"));
            } else {
                emvSwipeControllerListener.sendMessage(Msg.get("auto_config_setup", "null"));
            }
        } else if (msg.containsKey("device_info"))
            getDeviceInfo();
        else if (msg.containsKey("pin"))
            emvSwipeControllerListener.sendPinEntryResult(msg.getString("pin"));
        else if (msg.containsKey("cancel_pin"))
            emvSwipeControllerListener.cancelPinEntry();
        else if (msg.containsKey("restart") || msg.containsKey("readCard"))
            emvSwipeControllerListener.checkCard();
        else if (msg.containsKey("selectAppResponse"))
            emvSwipeControllerListener.selectApplication(msg.getInt("selectAppResponse"));
        else if (msg.containsKey("authEmvResponse"))
            emvSwipeControllerListener.sendOnlineProcessResult(msg.getString("authEmvResponse"));
    }

    public void start(String amount) {
        emvSwipeControllerListener.setAmount(amount);
    }


    public void getDeviceInfo() {
        Logger.log("getDeviceInfo");
        emvSwipeControllerListener.getDeviceInfo();
        Logger.log("after getDeviceInfo");
    }

    private void stop() {
        Logger.log("stopped");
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

        // The client is expected to pass its reply Messenger as the "MESSENGER" extra. Without it,
        // the listener is built with a null messenger.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.outMessenger = (Messenger) extras.get("MESSENGER");
        }

        // A new listener is built on every bind and replaces any earlier one.
        emvSwipeControllerListener = new MyEmvSwipeControllerListener(getApplicationContext(), this.outMessenger);
        return inMessenger.getBinder();
    }

    /**
     * Завершает весь процесс при уничтожении сервиса
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("unbind CardReaderService");
        // The listener is destroyed before the reference is dropped. Commands that arrive after
        // this point find no listener.
        emvSwipeControllerListener.destroy();
        emvSwipeControllerListener = null;
        Logger.log("unbind CardReaderService done");
        return super.onUnbind(intent);
    }
}
