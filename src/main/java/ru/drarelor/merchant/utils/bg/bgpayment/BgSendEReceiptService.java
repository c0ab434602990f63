/*
 * Uploads an electronic receipt for one payment hash in the background, retrying on a
 * java.util.Timer until the server accepts it or a fault ends the run. Each start command stores
 * the device id from Settings and the "hash" extra in fields. It schedules the timer only if none
 * exists, so a later start just changes the hash that the next run sends. Every timer run calls
 * execute, which hands this service to a new PostMessageTask. sendToService uploads with the
 * stored device and hash, and the result callbacks either stop the service through stopService or
 * leave the timer to retry.
 */
package ru.drarelor.merchant.utils.bg.bgpayment;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.async.IAsync;
import ru.drarelor.merchant.view.async.PostMessageTask;

public class BgSendEReceiptService extends Service implements IAsync {

    private PostMessageTask task;
    private String device;
    private String hash;

    private Timer timer;
    /**
     * The first upload waits 90,000 ms; after that, runs repeat every liveTime (120,000 ms), with
     * no end of their own.
     */
    private static final long startTime = 1000 * 60 + 1000 * 30; // 1 min 30 sec
    private static final long liveTime = 2 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("onCreate BgSendEReceiptService " + hashCode());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartCommand.BgSendEReceiptService:flags=" + flags);
        device = new Settings(getApplicationContext()).getDeviceId();
        hash = intent.getStringExtra("hash");

        Logger.log("scheduler is null = " + (timer == null));

        return startScheduler();
    }

    private int startScheduler() {
        Logger.log("BgSendEReceiptService started");

        if(timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Logger.log("timerTask run");
                    // java.util.Timer runs this on its own background thread, not on the main
                    // thread.
                    execute();
                    Logger.log("timerTask run done");
                }
            };
            timer.schedule(timerTask, startTime, liveTime);

            Logger.log("timer schedule");
        }

        return Service.START_REDELIVER_INTENT;
    }

    private void stopScheduler() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot take new tasks, so the field is cleared and the next start
            // builds a new one.
            timer = null;

            Logger.log("timerTask cancel");
        }
    }

    @Override
    public void showProgress() { }

    @Override
    public void dismissProgress() { }

    @Override
    public void execute(Object... params) {
        task = new PostMessageTask(this, getApplicationContext(), (AppBase) getApplication());
        task.execute(params);
    }

    @Override
    public boolean isInProgress() {
        return task != null && task.isInProgress();
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        return new BillService(getApplicationContext()).uploadEReceipt(device, hash);
    }

    @Override
    public void successResult(ResponseBase response) {

            if (ResultStatus.SUCCESS.equals(response.status)) {
                stopService();
            } else {
                // Any other status leaves the timer running, so the same device and hash are sent
                // again two minutes later.
                Logger.log("Need to send E-receipt for " + response.result.getText() + " payment(s)");
            }
    }

    @Override
    public void faultResult(ResponseBase response) {
        Logger.log("BgSendEReceiptService faultResult: " + (response != null ? response.toString() : "null"));
        stopService();
    }

    @Override
    public void errorResult(ResponseBase response) {
        // Only logs; the timer keeps retrying.
        Logger.log("BgSendEReceiptService errorResult: " + response.toString());
    }

    @Override
    public boolean checkResult(ResponseBase response) {
        return response.status == ResultStatus.SUCCESS;
    }

    private void stopService() {
        stopScheduler();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        Logger.log("BgSendEReceiptService onDestroy");
        stopScheduler();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("BgSendEReceiptService onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("BgSendEReceiptService onUnbind");
        return super.onUnbind(intent);
    }
}
