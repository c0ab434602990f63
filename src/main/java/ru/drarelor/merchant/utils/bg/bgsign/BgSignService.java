/*
 * Uploads stored signatures once per start command, with no timer or retry of its own.
 * onStartCommand calls execute, which hands this service to a new PostMessageTask. sendToService
 * calls BillService.uploadSign, and every result callback, whether success, fault or error, stops
 * the service. A new attempt comes only from another start, such as BgSignTools.startSendSignature
 * when signature files remain.
 */
package ru.drarelor.merchant.utils.bg.bgsign;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.async.IAsync;
import ru.drarelor.merchant.view.async.PostMessageTask;

public class BgSignService extends Service implements IAsync {

    private PostMessageTask task;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent's action is read only for the log line.
        Logger.log("BgSignService onStartCommand flags=" + flags + ". action " + intent.getAction());
        return start();
    }

    private int start() {
        Logger.log("BgSignService started");

        execute();

        // START_NOT_STICKY means a killed service is not recreated until something starts it
        // again.
        return Service.START_NOT_STICKY;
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
        Logger.log("Upload sing start");
        return new BillService(getApplicationContext()).uploadSign();
    }

    @Override
    public void successResult(ResponseBase response) {
        stopSelf();
    }

    @Override
    public void faultResult(ResponseBase response) {
        Logger.log("faultResult: " + (response != null ? response.toString() : "null"));
        stopSelf();
    }

    @Override
    public void errorResult(ResponseBase response) {
        Logger.log("errorResult: " + response.toString());
        // Unlike the payment services, an error also stops this service, since it has no schedule
        // that could retry.
        stopSelf();
    }

    @Override
    public boolean checkResult(ResponseBase response) {
        return response.status == ResultStatus.SUCCESS;
    }

    @Override
    public void onDestroy() {
        Logger.log("BgSignService onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("BgSignService onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("BgSignService onUnbind");
        return super.onUnbind(intent);
    }
}
