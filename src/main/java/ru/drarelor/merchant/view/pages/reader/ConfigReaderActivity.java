/*
 * Drives a card reader's setup screen through four steps (connect, register, load configuration,
 * load keys), sending commands to a bound reader service and making server calls through the
 * inherited async machinery. Service replies arrive as Bundles on handler, and the key each reply
 * carries picks the next step. A keyKek reply starts server registration, and the resulting
 * RegisterResponse feeds a reset-config command to the service. A registered reply triggers a
 * config request whose chunks go back to the service, configured sends the key data, and uploaded
 * ends in keysLoaded and shows the OK button. Values needed by later steps travel between them as
 * extras on the activity's own Intent, and every command to the service arms a 40-second watchdog
 * that a reply disarms. The service binding and the headset receiver are set up in onPostResume
 * once audio permissions are held, and torn down in onPause.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.ConfigResponse;
import ru.drarelor.merchant.business.domain.reader.RegisterResponse;
import ru.drarelor.merchant.business.services.ReaderService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.common.utils.PermissionTools;
import ru.drarelor.merchant.decoder.HeadsetStateReceiver;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Implements ICardReader so the HeadsetStateReceiver built in up() is handed this activity and can
 * reach setDongleReady; the five-argument and nine-argument execute calls end up in sendToService,
 * and their results come back through successResult or errorResult.
 */
public class ConfigReaderActivity extends AAsyncActivity implements ICardReader {

    /**
     * Request code for the two audio permissions asked for in onPostResume and
     * onConfigurationChanged.
     */
    private static final int PERMISSION_CONFIG = 1003;

    /**
     * Messenger of the bound config reader service
     */
    private Messenger messenger;

    /**
     * Null until the first transition; changeCurrentState is the only writer and also redraws the
     * step rows, and the value survives recreation in its string form.
     */
    protected ConfigReaderActivityState currentState;

    /**
     * Holds the pending 40-second timeout runnables; stopWatchdog drops all of them at once with
     * removeCallbacksAndMessages(null).
     */
    private Handler watchdogHandler = new Handler();

    /**
     * True from up() in onPostResume until onPause, so a timeout that fires while the screen is
     * paused shows no alert.
     */
    private Boolean isActive = false;

    /**
     * Set by startWatchdog and cleared by stopWatchdog; the timeout runnable reads it again when
     * it fires, so a reply that arrived first suppresses the alert.
     */
    private Boolean isWatchdogging = false;

    /**
     * Receives dongle state
     */
    private HeadsetStateReceiver dongleListener;

    /**
     * Watches the config reader service connection
     */
    private final ServiceConnection conn = new ServiceConnection() {

        // Wraps the binder so sendMessageToService can post commands; until this runs after
        // bindService in up(), messenger is null and sends end in that method's catch.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // получаем экземпляр
            messenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, sends fail and are only logged until the service connects again.
            messenger = null;
        }
    };

    /**
     * Receives dongle readiness
     */
    private Handler dongleHandler = new Handler() {
        // What 1 means the dongle is ready and any other value means it is gone; see
        // setDongleReady.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!ConfigReaderActivityState.readerNotFound.equals(currentState)
                        && ConfigReaderActivityState.connectingToReader.equals(currentState)) {
                }
                // The direct call below runs first; this posted one runs later from the handler's
                // queue and returns at changeCurrentState's equality check unless the state moved
                // in between.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        changeCurrentState(ConfigReaderActivityState.connectingToReader);
                    }
                }, 0);
                changeCurrentState(ConfigReaderActivityState.connectingToReader);
            } else {
                // On removal the pending timeout is cancelled, a stop command is queued for the
                // service and the screen drops to readerNotFound, which changeCurrentState ignores
                // once keys are loaded.
                stopWatchdog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageToService("stop", "stop");
                    }
                }, 0);
                changeCurrentState(ConfigReaderActivityState.readerNotFound);
            }
        }
    };

    /**
     * Each state shows the check image (img) of every finished step and the progress bar (bar) of
     * the running one, in the order connect, register, config, keys; for example configLoading
     * shows imgCon and imgReg plus barConfig. btnInit is made visible only in connectingToReader
     * and btnOk only in keysLoaded.
     */
    protected void changeCurrentState(ConfigReaderActivityState state) {
        // Passing the current state returns here without touching the views, which is what
        // showProgress, dismissProgress and onPostCreate do.
        if (currentState == state) return;
        // once keys are loaded, losing the reader no longer resets the screen
        if (ConfigReaderActivityState.keysLoaded.equals(currentState)) {
            if (ConfigReaderActivityState.readerNotFound.equals(state) ||
                    ConfigReaderActivityState.connectingToReader.equals(state)) return;
        }
        Logger.log("Change state: " + state);
        currentState = state;
        // readerNotFound has its own method because it hides every row rather than marking steps
        // done.
        if (ConfigReaderActivityState.readerNotFound.equals(currentState)) {
            readerNotFound();
        } else
        if (ConfigReaderActivityState.connectingToReader.equals(currentState)) {
            findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
            findViewById(R.id.barCon).setVisibility(View.GONE);
            findViewById(R.id.imgReg).setVisibility(View.GONE);
            findViewById(R.id.barReg).setVisibility(View.GONE);
            findViewById(R.id.imgConfig).setVisibility(View.GONE);
            findViewById(R.id.barConfig).setVisibility(View.GONE);
            findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.btnInit).setVisibility(View.VISIBLE);
            findViewById(R.id.btnOk).setVisibility(View.GONE);
        } else
        if (ConfigReaderActivityState.registering.equals(currentState)) {
            findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
            findViewById(R.id.barCon).setVisibility(View.GONE);
            findViewById(R.id.imgReg).setVisibility(View.GONE);
            findViewById(R.id.barReg).setVisibility(View.VISIBLE);
            findViewById(R.id.imgConfig).setVisibility(View.GONE);
            findViewById(R.id.barConfig).setVisibility(View.GONE);
            findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.btnInit).setVisibility(View.GONE);
            findViewById(R.id.btnOk).setVisibility(View.GONE);
        } else
        if (ConfigReaderActivityState.registered.equals(currentState)) {
            findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
            findViewById(R.id.barCon).setVisibility(View.GONE);
            findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
            findViewById(R.id.barReg).setVisibility(View.GONE);
            findViewById(R.id.imgConfig).setVisibility(View.GONE);
            findViewById(R.id.barConfig).setVisibility(View.GONE);
            findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.btnInit).setVisibility(View.GONE);
            findViewById(R.id.btnOk).setVisibility(View.GONE);
        } else
        if (ConfigReaderActivityState.configLoading.equals(currentState)) {
            findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
            findViewById(R.id.barCon).setVisibility(View.GONE);
            findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
            findViewById(R.id.barReg).setVisibility(View.GONE);
            findViewById(R.id.imgConfig).setVisibility(View.GONE);
            findViewById(R.id.barConfig).setVisibility(View.VISIBLE);
            findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.btnInit).setVisibility(View.GONE);
            findViewById(R.id.btnOk).setVisibility(View.GONE);
        } else
        if (ConfigReaderActivityState.configLoaded.equals(currentState)) {
            findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
            findViewById(R.id.barCon).setVisibility(View.GONE);
            findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
            findViewById(R.id.barReg).setVisibility(View.GONE);
            findViewById(R.id.imgConfig).setVisibility(View.VISIBLE);
            findViewById(R.id.barConfig).setVisibility(View.GONE);
            findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.btnInit).setVisibility(View.GONE);
            findViewById(R.id.btnOk).setVisibility(View.GONE);
        } else
        if (ConfigReaderActivityState.keysLoading.equals(currentState)) {
            findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
            findViewById(R.id.barCon).setVisibility(View.GONE);
            findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
            findViewById(R.id.barReg).setVisibility(View.GONE);
            findViewById(R.id.imgConfig).setVisibility(View.VISIBLE);
            findViewById(R.id.barConfig).setVisibility(View.GONE);
            findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.barLoadKeys).setVisibility(View.VISIBLE);
            findViewById(R.id.btnInit).setVisibility(View.GONE);
            findViewById(R.id.btnOk).setVisibility(View.GONE);
        } else
        if (ConfigReaderActivityState.keysLoaded.equals(currentState)) {
            findViewById(R.id.imgCon).setVisibility(View.VISIBLE);
            findViewById(R.id.barCon).setVisibility(View.GONE);
            findViewById(R.id.imgReg).setVisibility(View.VISIBLE);
            findViewById(R.id.barReg).setVisibility(View.GONE);
            findViewById(R.id.imgConfig).setVisibility(View.VISIBLE);
            findViewById(R.id.barConfig).setVisibility(View.GONE);
            findViewById(R.id.imgLoadKeys).setVisibility(View.VISIBLE);
            findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
            findViewById(R.id.btnInit).setVisibility(View.GONE);
            findViewById(R.id.btnOk).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all step rows and btnInit and dismisses any wait dialog; btnOk keeps its current
     * visibility.
     */
    private void readerNotFound() {

        WaitAlert.hide();

        findViewById(R.id.imgCon).setVisibility(View.GONE);
        findViewById(R.id.barCon).setVisibility(View.GONE);
        findViewById(R.id.imgReg).setVisibility(View.GONE);
        findViewById(R.id.barReg).setVisibility(View.GONE);
        findViewById(R.id.imgConfig).setVisibility(View.GONE);
        findViewById(R.id.barConfig).setVisibility(View.GONE);
        findViewById(R.id.imgLoadKeys).setVisibility(View.GONE);
        findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
        findViewById(R.id.btnInit).setVisibility(View.GONE);
    }

    @Override
    public void setDongleReady(boolean state) {
        // Readiness becomes message code 1 or 0 so dongleHandler, tied to the thread that built
        // the activity, applies the change.
        dongleHandler.sendEmptyMessage(state ? 1 : 0);
    }

    /**
     * Maps a screen command to a service command and payload. A command without a mapping, such as
     * init_reader, is sent under its own name with that same string as payload. config_reader
     * sends the resetConfigMessage extra, config_chunks sends the config_chunks string list, and
     * emsrAesKeyData is sent as key with the emsrAesKeyData extra; successResult puts these extras
     * on the intent before they are read.
     */
    private void start(String command) {
        String serviceCommand = command;
        Object payload = command;
        if ("config_reader".equals(command)) {
            serviceCommand = "config_reader";
            payload = getIntent().getStringExtra("resetConfigMessage");
        } else
        if ("config_chunks".equals(command)) {
            serviceCommand = "config_chunks";
            payload = getIntent().getStringArrayListExtra("config_chunks");
        } else
        if ("emsrAesKeyData".equals(command)) {
            serviceCommand = "key";
            payload = getIntent().getStringExtra("emsrAesKeyData");
        }
        sendMessageToService(serviceCommand, payload);
    }

    /**
     * Arms the watchdog before sending, giving each command 40 seconds for a reply. If the service
     * is not bound yet, messenger is null and the send throws; only a log line is written, while
     * the armed watchdog keeps running.
     */
    private void sendMessageToService(String message, Object object) {
        try {
            startWatchdog();
            messenger.send(Msg.get(message, object));
        } catch (Exception e) {
           Logger.log("cannot send message to ConfigureReaderService: " + e.getMessage());
        }
    }

    /**
     * Makes the window show over the lock screen and stay on, hides all progress bars and wires
     * the two buttons.
     */
    @Override
    protected void create() {

        // A failure setting the window flags is logged and does not stop the rest of setup.
        try {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }

        findViewById(R.id.barCon).setVisibility(View.GONE);
        findViewById(R.id.barReg).setVisibility(View.GONE);
        findViewById(R.id.barLoadKeys).setVisibility(View.GONE);
        findViewById(R.id.barConfig).setVisibility(View.GONE);
        findViewById(R.id.btnInit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only in readerNotFound does Init just show an alert. In any other state,
                // including the null state before the first dongle report, it marks registration
                // as running and sends init_reader.
                if (ConfigReaderActivityState.readerNotFound.equals(currentState)) {
                    Alert.show(
                            getString(R.string.attention),
                            getString(R.string.enter_reader),
                            getString(R.string.ok),
                            null,
                            getActivity()
                    );
                } else {
                    changeCurrentState(ConfigReaderActivityState.registering);
                    start("init_reader");
                }
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is visible only after keys are loaded and closes the screen with the success
                // result.
                finishActivity(true);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        changeCurrentState(currentState);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.init_reader);
    }

    @Override
    protected int getLayout() {
        return R.layout.config_reader_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public void showProgress() {
        changeCurrentState(currentState);
    }

    @Override
    public void dismissProgress() {
        changeCurrentState(currentState);
    }

    /**
     * Chooses the server call by argument count. Five arguments are the config request from the
     * registered reply, in the order deviceId, deviceHash, type, rsaKeyId, aesKeyId, and go to
     * ReaderService.config with the application context. Any other count is read as the nine
     * register arguments from the keyKek reply, in the order that reply passes them, so fewer than
     * nine would throw while indexing.
     */
    @Override
    public ResponseBase sendToService(Object... params) {
        ResponseBase response;
        if (params.length == 5) {
            String deviceId = (String) params[0];
            String deviceHash = (String) params[1];
            String type = (String) params[2];
            String rsaKeyId = (String) params[3];
            String aesKeyId = (String) params[4];
            response = new ReaderService(getApplicationContext()).config(deviceId, deviceHash, type, rsaKeyId, aesKeyId);
        } else {
            String deviceId = (String) params[0];
            String deviceHash = (String) params[1];
            String aesKeyId = (String) params[2];
            String aesKekKamfId = (String) params[3];
            String aesMsKamfId = (String) params[4];
            String aesKeyValue = (String) params[5];
            String type = (String) params[6];
            String rsaKeyId = (String) params[7];
            String serialNumber = (String) params[8];
            response = new ReaderService(getActivity()).register(
                    deviceId, deviceHash, aesKeyId, aesKekKamfId, aesMsKamfId, aesKeyValue, type, rsaKeyId, serialNumber);
        }
        return response;
    }

    @Override
    public void errorResult(ResponseBase response) {
        // Hands the inherited error display a handler, so dismissing it ends the activity through
        // the failure path of finishActivity.
        errorResult(response, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finishActivity(false);
            }
        });
    }

    @Override
    public void successResult(ResponseBase response) {
        // A register response carries data for two later service commands. Both values go onto the
        // intent because start reads them back from there: resetConfigMessage right away for
        // config_reader, and emsrAesKeyData when the configured reply arrives.
        if (response instanceof RegisterResponse) {
            RegisterResponse r = (RegisterResponse) response;
            if (r.configure != null) {
                getActivity().getIntent().putExtra("emsrAesKeyData", r.configure.emsrAesKeyData);
                getActivity().getIntent().putExtra("resetConfigMessage", r.configure.resetConfigMessage);
                start("config_reader");
            } else {
                // Without configure data the Init button is shown again, but the alert's handler
                // then closes the screen as a failure.
                findViewById(R.id.btnInit).setVisibility(View.VISIBLE);
                Alert.show(
                        getString(R.string.attention),
                        getString(R.string.error_register_reader),
                        getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                finishActivity(false);
                            }
                        },
                        getActivity()
                );
            }
        } else
        if (response instanceof ConfigResponse) {
            // The chunks travel the same way, through an intent extra that start reads to build
            // the config_chunks command.
            getActivity().getIntent().putExtra("config_chunks", ((ConfigResponse) response).chunks.chunks);
            start("config_chunks");
        }
    }

    @Override
    protected void onPause() {
        // Cleared so no timeout alert appears while paused; down() undoes what up() did, and
        // onPostResume redoes it on return.
        isActive = false;
        down();
        Logger.log("ConfigReaderActivity onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void up() {
        try {
            // The service class comes from the application's intent creator. The reply Messenger
            // wraps handler, so every Bundle the service sends back is processed there.
            Intent serviceIntent = new Intent(getActivity(), (((IApp)getApplication()).getIIntentCreator().getConfigReaderService(getActivity())));
            Messenger replyMessenger = new Messenger(handler);
            serviceIntent.putExtra("MESSENGER", replyMessenger);
            bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            // Each call registers a new receiver for headset plug broadcasts and gives it this
            // activity as its ICardReader.
            dongleListener = new HeadsetStateReceiver(ConfigReaderActivity.this);
            registerReceiver(dongleListener, intentFilter);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * The three steps share one try block, so an exception in one, such as unregistering a
     * receiver that is not registered, skips the steps after it and is only logged.
     */
    private void down() {
        try {
            stopWatchdog();
            unregisterReceiver(dongleListener);
            unbindService(conn);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Handles messages from services
     */
    private final Handler handler = new Handler() {

        // Each reply Bundle is matched against the keys below in order, and only the first match
        // is handled. The watchdog is cancelled before matching, whatever the key.
        @Override
        public void handleMessage(final Message message) {
            // received
            final Bundle data = message.getData();
            if (data != null) {
                stopWatchdog();
                Logger.log(bundle2string(data));
                // The service has applied the reset config; init_reader is sent again, the same
                // command the Init button sends.
                if (data.containsKey("config_setup")) {
                    Notify.show(getActivity(), "Configuration loaded");
                    start("init_reader");
                } else
                if (data.containsKey("keyKek")) {
                    // The reader's key identifiers go to server registration as nine arguments in
                    // register order. aesKey, rsaKey and reader are also stored as intent extras
                    // because the later registered reply needs them for the config request.
                    String deviceId = settings.getDeviceId();
                    String deviceHash = HashStore.getHash(getActivity());
                    String aesKeyId = data.getString("aesKey");getIntent().putExtra("aesKey", aesKeyId);
                    String aesKekKamfId = data.getString("keyKek");
                    String aesMsKamfId = data.getString("aesMsKey");
                    String aesKeyValue = data.getString("encryptedAesKeyValue");
                    String rsaKeyId = data.getString("rsaKey");getIntent().putExtra("rsaKey", rsaKeyId);
                    String serialNumber = data.getString("serialNumber");
                    final String type = data.getString("reader");getIntent().putExtra("reader", type);
                    execute(deviceId, deviceHash, aesKeyId, aesKekKamfId, aesMsKamfId, aesKeyValue, type, rsaKeyId, serialNumber);
                } else
                if (data.containsKey("registered")) {
                    // Two transitions in a row: registration is marked done, then config loading
                    // starts; each one redraws the rows.
                    changeCurrentState(ConfigReaderActivityState.registered);
                    changeCurrentState(ConfigReaderActivityState.configLoading);
                    String deviceId = settings.getDeviceId();
                    String deviceHash = HashStore.getHash(getActivity());
                    String type = getIntent().getStringExtra("reader");
                    String rsaKeyId = getIntent().getStringExtra("rsaKey");
                    String aesKeyId = getIntent().getStringExtra("aesKey");
                    // These five arguments take the config() path in sendToService and must keep
                    // this order: deviceId, deviceHash, type, rsaKeyId, aesKeyId.
                    execute(deviceId, deviceHash, type, rsaKeyId, aesKeyId);
                } else
                if (data.containsKey("configured")) {
                    // Config is marked done and key loading starts; start sends the key command
                    // with the key data that successResult saved.
                    changeCurrentState(ConfigReaderActivityState.configLoaded);
                    changeCurrentState(ConfigReaderActivityState.keysLoading);
                    start("emsrAesKeyData");
                } else
                if (data.containsKey("uploaded")) {
                    // keysLoaded shows the OK button. From here changeCurrentState ignores
                    // readerNotFound and connectingToReader, so unplugging the reader or an error
                    // reply no longer changes the screen.
                    changeCurrentState(ConfigReaderActivityState.keysLoaded);
                    Notify.showLong(getActivity(), getString(R.string.reader_registration_success));
                } else
                if (data.containsKey("enc_error")) {
                    Logger.log("got enc_error");
                    // An encryption error ends the flow: dismissing the alert closes the screen as
                    // a failure.
                    Alert.show(
                            getString(R.string.attention),
                            getString(R.string.error_register_reader_contact_support),
                            getString(R.string.ok),
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    finishActivity(false);
                                }
                            },
                            getActivity()
                    );
                } else
                if (data.containsKey("error")) {
                    // A general error returns to connectingToReader, where the Init button can
                    // start over; after keysLoaded this transition is ignored.
                    Logger.log("got error");
                    Notify.showLong(getActivity(), getString(R.string.error_register_reader_contact_support));
                    changeCurrentState(ConfigReaderActivityState.connectingToReader);
                } else
                if (data.containsKey("battery_level")){
                    // The level is always stored. A warning appears only below 15, so a level of
                    // 14 shows the text followed by 14% and a level of 15 shows nothing.
                    int batteryLevel = data.getInt("battery_level");
                    new Settings(getActivity()).setBatteryLevel(batteryLevel);
                    if (batteryLevel < 15)
                        Notify.showLong(
                                getActivity(),
                                getString(R.string.battery_level_low) + " " + batteryLevel + "%"
                        );
                }
            }
        }
    };

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.log("ConfigReaderActivity onPostResume");

        // Both audio permissions must be held before up() binds the service and listens for the
        // dongle. If either is missing, only the request is made and isActive stays false.
        String[] PERMISSIONS = {
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO
        };
        if (!PermissionTools.hasPermissions(getActivity(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CONFIG);
        } else {
            up();
            isActive = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("onConfigurationChanged");
        String[] PERMISSIONS = {
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO
        };
        // Only asks for missing permissions again; it neither binds the service nor sets isActive.
        if (!PermissionTools.hasPermissions(getActivity(), PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CONFIG);
        }
    }

    @Override
    protected void permissionGranted(int requestCode) {
        // onPostResume, which runs when the permission screen closes, binds and registers in up().
    }

    @Override
    protected void cancelGrantedPermission(int requestCode) {
        // Refusing the audio permissions closes the screen without setting a result here.
        finish();
    }

    /**
     * Builds a log line from every key and value. A bundle holding battery_level 80 gives Bundle{
     * battery_level => 80; }Bundle, and an empty bundle gives Bundle{ }Bundle.
     */
    public static String bundle2string(Bundle bundle) {
        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";
        return string;
    }

    /**
     * Each call posts a new 40-second runnable without removing older ones. When one fires, it
     * alerts only if the screen is active and no reply has cleared the flag. The logged value is
     * the current time in whole seconds.
     */
    private void startWatchdog() {
        Logger.log("ConfigReaderActivity startWatchdog " + System.currentTimeMillis()/1000);
        isWatchdogging = true;
        watchdogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isActive && isWatchdogging) {
                        Logger.log("ConfigReaderActivity watchdogged " + System.currentTimeMillis()/1000);
                        Activity activity = getActivity();
                        if (activity != null) {
                            Alert.show(
                                    getString(R.string.attention),
                                    getString(R.string.reader_big_timeout_message),
                                    getString(R.string.ok),
                                    null,
                                    activity
                            );
                        }
                    }
                } catch (Exception e) { Logger.log(e); }
            }
        }, 40000);
    }

    /**
     * Clears the flag and every pending runnable on watchdogHandler, whichever command armed them.
     */
    protected void stopWatchdog() {
        Logger.log("ConfigReaderActivity stopWatchdog " + System.currentTimeMillis()/1000);
        isWatchdogging = false;
        watchdogHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Success always returns success_config_reader's code to the caller. On failure, a caller that
     * passed a packageName extra gets error_config_reader's code; without that extra the inherited
     * goHome runs instead of setting a result.
     */
    protected void finishActivity(boolean success) {
        stopWatchdog();
        if (success) {
            setResult(APIResult.success_config_reader.code);
            finish();
        } else {
            if (getIntent().hasExtra("packageName")) {
                setResult(APIResult.error_config_reader.code);
                finish();
            } else {
                goHome();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state is saved in its string form and rebuilt with fromString in
        // onRestoreInstanceState.
        if (currentState != null)
            outState.putString("state", currentState.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String state = savedInstanceState.getString("state");
        if (state != null) {
            // currentState is still null in the new instance, so a restored state passes the
            // equality check and the rows are redrawn for it.
            changeCurrentState(ConfigReaderActivityState.fromString(state));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            // The search key is always swallowed. Back is allowed unless the caller passed
            // canBack=false. canBack defaults to true.
            case KeyEvent.KEYCODE_SEARCH:
                handled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                if (getIntent().getBooleanExtra("canBack", true)) {
                    handled = super.onKeyDown(keyCode, event);
                } else {
                    handled = true;
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
