/*
 * Walks a headset-jack card reader through automatic configuration and reports the outcome. up()
 * binds a configuration service, handing it a reply Messenger that wraps handler, and listens for
 * headset plug broadcasts whose result reaches dongleHandler through setDongleReady. When the
 * service reports a plugged device, a stored configuration is fetched from the server and passed
 * to the service as "auto_config". The service's later reports either save the tuned configuration
 * back to the server or trigger retries, and a 40-second watchdog warns when the service stays
 * silent. Screen state is tracked in currentState, survives recreation through the saved bundle,
 * and decides which of two layout boxes is visible.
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
import android.media.AudioManager;
import android.os.Build;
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
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.GetConfigResponse;
import ru.drarelor.merchant.business.domain.reader.SaveConfigResponse;
import ru.drarelor.merchant.business.services.ReaderService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.common.utils.PermissionTools;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.decoder.HeadsetStateReceiver;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.uiasync.AAsync;
import ru.drarelor.merchant.view.uiasync.Task;

/**
 * Works as the ICardReader callback target, receiving the jack state through setDongleReady.
 */
public class ConfigEmvSwipeReaderActivity extends ALocationActivity implements ICardReader {
    /**
     * Last state applied by changeCurrentState; null until the first change or a restore.
     */
    protected ConfigReaderActivityState currentState;
    private HeadsetStateReceiver dongleListener;
    private Messenger messenger;
    private Handler watchdogHandler = new Handler();
    /**
     * False between onPause and the next up(); the watchdog alert shows only while this is true.
     */
    private Boolean isActive = false;
    /**
     * Set by startWatchdog and cleared by stopWatchdog, so a timer already posted stays silent
     * once the service has answered.
     */
    private Boolean isWatchdogging = false;
    /**
     * Counts auto-configuration runs in the current cycle, from 1 up to 3, at which point the user
     * is asked whether to go on.
     */
    private int autoConfigAttempt = 1;
    /**
     * Request code passed with the audio permission request.
     */
    private final static int PERMISSION_CONFIG = 1003;
    /**
     * Result of bindService; down() unbinds and unregisters the receiver only when this is true.
     */
    private boolean bind = false;

    /**
     * Fills messenger when the service connects and clears it on disconnect; sendMessageToService
     * sends through it.
     */
    private final ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            messenger = new Messenger(binder);
        }

        public void onServiceDisconnected(ComponentName className) {
           messenger = null;
        }
    };

    /**
     * Receives 1 for a reader in the jack and 0 for none, as posted by setDongleReady.
     */
    private Handler dongleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Before connecting, the music stream is raised one step with the volume UI shown, as
            // the reader is driven over the audio path.
            if (msg.what == 1) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                changeCurrentState(ConfigReaderActivityState.connectingToReader);
            } else {
                // Losing the reader also cancels any pending timeout alert.
                changeCurrentState(ConfigReaderActivityState.readerNotFound);
                stopWatchdog();
            }
        }
    };

    /**
     * Builds a fresh task on each call; it asks the server for the configuration matching this
     * device id, session hash, reader type and the phone's manufacturer and model.
     */
    private Task getConfigTask() {
        return new Task(new AAsync((AActivity) this.getActivity()) {
            @Override
            public ResponseBase sendToService(Object... args) {
                ReaderService readerService = new ReaderService(getApplicationContext());
                return readerService.getConfig(settings.getDeviceId(), HashStore.getHash(getActivity()), settings.getReaderType(), Build.MANUFACTURER, Build.MODEL);
            }

            public void successResult(ResponseBase responseBase) {
                GetConfigResponse config = ((GetConfigResponse) responseBase);
                String configValue = null;
                // A response without a configuration leaves configValue null, and that null is
                // still cached and sent on to the service.
                if (config.configuration != null) {
                    configValue = config.configuration.value;
                }

                // The value is kept in the intent extra so the "info" branch of handler can save
                // it to settings once the service confirms it.
                putConfigToCache(configValue);
                // Also starts the watchdog, so the service must answer within 40 seconds.
                sendMessageToService("auto_config", configValue);
            }

            // A failed fetch counts as a failed attempt and goes through the retry logic in
            // errorConfig.
            public void errorResult(ResponseBase responseBase) {
                errorConfig();
            }
        }
                , getActivity());
    }

    /**
     * Builds a task that uploads the configuration string passed as the first execute argument,
     * with the same device fields as getConfigTask.
     */
    private Task saveConfigTask() {
        return new Task(new AAsync((AActivity) this.getActivity()) {
            @Override
            public ResponseBase sendToService(Object... args) {
                ReaderService readerService = new ReaderService(getActivity());
                return readerService.saveConfig(settings.getDeviceId(), HashStore.getHash(getActivity()), settings.getReaderType(), Build.MANUFACTURER, Build.MODEL, (String) args[0]);
            }

            // The configuration the server returns is stored locally, then a success alert closes
            // the activity when dismissed.
            public void successResult(ResponseBase responseBase) {
                SaveConfigResponse config = ((SaveConfigResponse) responseBase);
                saveAutoConfig(config.config);
                Alert.show(getString(R.string.attention),
                        getString(R.string.config_saved_success),
                        getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage (Message message) {
                                getActivity().finish();
                            }
                        }, getActivity());
            }

            // Shows the server's result text; dismissing the alert only closes it and leaves the
            // activity open.
            public void errorResult(ResponseBase responseBase) {
                Alert.show(getString(R.string.error),
                        responseBase.result.getText(),
                        getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage (Message message) {
                            }
                        }, getActivity());
            }
        }
                , getActivity());
    }

    /**
     * Handles reports from the configuration service. Only the first matching key in this chain is
     * acted on, so a bundle carrying several keys runs one branch.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            if (data != null) {
                // Any report counts as a reply, so the pending timeout alert is cancelled before
                // the report is read.
                stopWatchdog();
                Logger.log(data);
                if (data.containsKey("no_device_detected")) {
                    changeCurrentState(ConfigReaderActivityState.readerNotFound);
                } else if (data.containsKey("device_unplugged")) {
                    changeCurrentState(ConfigReaderActivityState.readerNotFound);
                }
                else if (data.containsKey("device_off")) {
                    restart();
                }
                else if (data.containsKey("device_plugged")) {
                    // A plugged reader starts the server fetch; its result goes back to the
                    // service from getConfigTask.
                    showLoader(getString(R.string.please_wait) + "\n" +
                            getString(R.string.load_configs));
                    getConfigTask().execute();
                }
                else if (data.containsKey("info")) {
                    Logger.log("got info");

                    // The cached value comes from putConfigToCache, set either by the server fetch
                    // or by an "auto_config_setup" or "auto_config_save" report.
                    if (getActivity().getIntent().hasExtra("auto_config")) {
                        //if autoconfig run, save config
                        saveAutoConfig(getActivity().getIntent().getStringExtra("auto_config"));
                    }
                    Alert.show(getString(R.string.attention),
                        getString(R.string.config_saved_success),
                        getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage (Message message) {
                                getActivity().finish();
                            }
                        }, getActivity());
                }
                else if (data.containsKey("auto_config_setup")) {
                    // Only caches the value; nothing is saved or sent here.
                    putConfigToCache(data.getString("auto_config_setup"));
                }
                else if (data.containsKey("auto_config_save")) {
                    // The value is cached first so that a later "info" report can still save it
                    // locally if the upload fails.
                    putConfigToCache(data.getString("auto_config_save"));
                    showLoader(getString(R.string.please_wait) + "\n" +
                            getString(R.string.save_configuration));
                    saveConfigTask().execute(data.getString("auto_config_save"));
                }
                else if (data.containsKey("auto_config_progress")) {
                    // Progress text is the wait message, the auto-config label and the service's
                    // progress string joined without separators.
                    showLoader(getString(R.string.please_wait) +
                            getString(R.string.auto_config) +
                            data.getString("auto_config_progress"));
                }
                else if (data.containsKey("error")) {
                    // A service error follows the same retry path as a failed server fetch.
                    errorConfig();
                }
                else if (data.containsKey("battery_level")) {
                    int level = data.getInt("battery_level");
                    new Settings(getActivity()).setBatteryLevel(level);
                    // Levels from 0 to 14 also warn the user; the level is stored in settings in
                    // every case.
                    if (level < 15) {
                        Notify.showLong(getActivity(), getString(R.string.battery_level_low) + " " + (level) + "%");
                    }
                }
            }
        }
    };

    /**
     * Runs another auto-configuration with an empty value until the third attempt. Trace: attempt
     * 1 fails, count goes to 2 and it resends; attempt 2 fails, count goes to 3 and it resends;
     * attempt 3 fails and the confirm dialog replaces the resend.
     */
    private void errorConfig() {
        if (!acceptAutoConfigAttempt()) {
            this.autoConfigAttempt++;
            sendMessageToService("auto_config", "");
        }
    }

    private void saveAutoConfig(String config) {
        settings.saveAutoConfig(config);
    }

    /**
     * Stores the configuration in this activity's intent, which acts as its cache between service
     * reports.
     */
    private void putConfigToCache(String config) {
        getActivity().getIntent().putExtra("auto_config", "" + config);
        Logger.log("put auto_config " + config);
    }

    /**
     * Returns true only when the counter has reached 3, and in that case also shows the confirm
     * dialog.
     */
    private boolean acceptAutoConfigAttempt () {
        boolean accept = false;
        if (this.autoConfigAttempt == 3) {
            accept = true;
            ConfirmAlert.show(getString(R.string.error), getString(R.string.auto_config_error), getString(R.string.ok), getString(R.string.cancel), new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // Choosing OK starts a new cycle: the counter goes back to 1 and
                    // auto-configuration is requested again.
                    autoConfigAttempt = 1;
                    sendMessageToService("auto_config", "");
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // Cancel closes the configuration screen.
                    getActivity().finish();
                }
            }, getActivity(), true);
        }
        return accept;
    }

    private void restart() {
    }

    private void autoConfigSuccess() {

    }

    /**
     * Applies a state and updates the view, skipping a repeat of the current state.
     */
    protected void changeCurrentState(ConfigReaderActivityState newState) {
        // Once keysLoaded has been reached, readerNotFound and connectingToReader are ignored, so
        // a later jack event cannot undo that state.
        if ((currentState !=  newState) && !(ConfigReaderActivityState.keysLoaded.equals(currentState) &&
                (ConfigReaderActivityState.readerNotFound.equals(newState) ||
                        ConfigReaderActivityState.connectingToReader.equals(newState)))) {
            Logger.log("Change state: " + newState);
            currentState = newState;
            // States other than the four handled below change currentState without touching the
            // view.
            if (ConfigReaderActivityState.readerNotFound.equals(currentState)) {
                readerNotFound();
            } else if (ConfigReaderActivityState.connectingToReader.equals(currentState)) {
                showLoader(getString(R.string.connecting_to_reader));
            } else if (ConfigReaderActivityState.configLoading.equals(currentState)) {
                showLoader(getString(R.string.please_wait));
            } else if (ConfigReaderActivityState.configLoaded.equals(currentState)) {
                showLoader(getString(R.string.success_config_reader));
            }
        }
    }

    /**
     * Hides any wait dialog and shows the prompt to insert the reader instead of the progress box.
     */
    private void readerNotFound() {
        WaitAlert.hide();
        findViewById(R.id.enterCardReaderBox).setVisibility(View.VISIBLE);
        findViewById(R.id.inProgressBox).setVisibility(View.GONE);
    }

    /**
     * Shows the progress box with the given message and hides the reader prompt.
     */
    private void showLoader(String progress) {
        findViewById(R.id.enterCardReaderBox).setVisibility(View.GONE);
        findViewById(R.id.inProgressBox).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.messageView)).setText(progress);
    }

    public void setDongleReady(boolean status) {
        // Sends the change through the Handler, so the volume and view updates run on the thread
        // that owns dongleHandler rather than in the caller.
        dongleHandler.sendEmptyMessage(status ? 1 : 0);
    }

    /**
     * Builds the message with Msg.get and sends it to the bound service.
     */
    private void sendMessageToService(String msg, Object value) {
        try {
            // The watchdog starts before the send, so if messenger is still null the exception is
            // only logged and the timeout alert still appears after 40 seconds.
            startWatchdog();
            messenger.send(Msg.get(msg, value));
        } catch (Exception e) {
            Logger.log("cannot send message to ConfigureReaderService: " + e.getMessage());
        }
    }

    /**
     * Keeps the screen on and wakes it while this window is shown; a failure is logged and
     * otherwise ignored.
     */
    protected void create() {
        try {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The state restored from the saved bundle was already shown by onRestoreInstanceState, so
        // this repeats it and changes nothing.
        changeCurrentState(currentState);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.configuration);
    }

    @Override
    protected int getLayout() {
        return R.layout.config_emv_swipe_reader_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected void onPause() {
        // Cleared before down() so a watchdog alert that is already due does not show after the
        // pause.
        isActive = false;
        down();
        Logger.log("ConfigReaderActivity onPause");
        super.onPause();
    }

    /**
     * Binds the configuration service and registers the headset listener; runs on every resume
     * that has both audio permissions, and down() undoes it on pause.
     */
    private void up() {
        isActive = true;
        try {
            Intent intent = new Intent(getActivity(), ((IApp) getApplication()).getIIntentCreator().getConfigReaderService(getActivity()));

            // The service answers through this Messenger, so its reports reach handler.
            Messenger replyMessenger = new Messenger(handler);
            intent.putExtra("MESSENGER", replyMessenger);

            // BIND_AUTO_CREATE creates the service if it is not running; messenger is filled only
            // later, in conn.
            bind = bindService(intent, conn, BIND_AUTO_CREATE);

            IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_HEADSET_PLUG);

            // Registered on every up() call, while down() unregisters it only when the bind
            // succeeded.
            dongleListener = new HeadsetStateReceiver(this);
            registerReceiver(dongleListener, intentFilter);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Stops the watchdog, then unregisters the receiver and unbinds; errors from either call are
     * logged and ignored.
     */
    private void down () {
        try {
            stopWatchdog();
            if (bind) {
                unregisterReceiver(dongleListener);
                unbindService(conn);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Logger.log("ConfigEmvSwipeReaderActivity onPostResume");

        // Audio access is needed because the reader talks through the headset jack. The service is
        // started only once both permissions are granted, here (also on the resume after a grant).
        String PERMISSIONS[] = {Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};
        // Permissions check
        if (! PermissionTools.hasPermissions(getActivity(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CONFIG);
        }
        else {
            up();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("onConfigurationChanged");
        // Asks again for the audio permissions if they were withdrawn, but does not call up(),
        // which is left to the next resume.
        String PERMISSIONS[] = {Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};
        // Permissions check
        if (! PermissionTools.hasPermissions(getActivity(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_CONFIG);
        }
    }

    @Override
    protected void permissionGranted(int requestCode) {
        // onPostResume, which runs when the permission screen closes, binds and registers in up().
    }

    @Override
    protected void cancelGrantedPermission(int requestCode) {
        // Without the audio permissions the reader cannot be used, so the activity closes.
        finish();
    }

    /**
     * Posts a one-shot timeout check 40 seconds ahead; each call adds another, and stopWatchdog
     * removes all that are pending.
     */
    private void startWatchdog() {
        Logger.log("ConfigEmvSwipeReaderActivity startWatchdog " + (System.currentTimeMillis() / 1000));
        isWatchdogging = true;

        watchdogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both flags must still be set when the delay ends; a reply in the meantime or
                    // a pause suppresses the alert.
                    if (isActive && isWatchdogging) {
                        Logger.log("ConfigEmvSwipeReaderActivity watchdogged " + (System.currentTimeMillis() / 1000));
                        Activity activity = getActivity();
                        if (activity != null) {
                            Alert.show(getString(R.string.attention),
                                    getString(R.string.reader_big_timeout_message),
                                    getString(R.string.ok),
                                    null,
                                    activity);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(e);
                }
            }
        }, 40 * 1000);
    }

    protected void stopWatchdog() {
        Logger.log("ConfigEmvSwipeReaderActivity stopWatchdog " + (System.currentTimeMillis() / 1000));
        isWatchdogging = false;
        // Passing null clears every callback and message on watchdogHandler.
        watchdogHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends the flow: success returns the success code to the caller.
     */
    protected void finishActivity(boolean success) {
        stopWatchdog();
        if (success) {
            setResult(APIResult.success_config_reader.code);
            finish();
        } else {
            // A "packageName" extra marks a launch from another package, which gets the error code
            // back; otherwise the app goes to its home screen.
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
        if (currentState != null) {
            // The state is saved as text and turned back into a state by
            // ConfigReaderActivityState.fromString in onRestoreInstanceState.
            outState.putString("state", currentState.toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstance) {
        super.onRestoreInstanceState(savedInstance);
        String state = savedInstance.getString("state");
        if (state != null) {
            changeCurrentState(ConfigReaderActivityState.fromString(state));
        }
    }

    /*
    * Запрет вывода диалогового окна при нажатия кнопок на успройстве
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                //запрещаем  кнопку "Назад" (при совместной работе)
                if (getIntent().getBooleanExtra("canBack", true)) {
                    handled = super.onKeyDown(keyCode, keyEvent);
                }
                break;
            // The search key is always consumed and never reaches the superclass.
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                handled = super.onKeyDown(keyCode, keyEvent);
                break;
        }
        return handled;
    }

}
