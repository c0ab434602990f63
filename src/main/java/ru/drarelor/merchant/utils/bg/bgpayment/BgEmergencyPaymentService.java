/*
 * Uploads stored emergency payments and refunds in the background, retrying on a timer until the
 * server reports nothing left unsent. Each start command cancels any running CountDownTimer,
 * starts a new one, and uploads at once. Both the first upload and each tick call execute, which
 * hands this service to a new PostMessageTask as its IAsync callback. sendToService supplies the
 * upload, and the result callbacks either set the app mode or stop the service through
 * stopService, which cancels the timer before stopSelf.
 */
package ru.drarelor.merchant.utils.bg.bgpayment;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentResponse;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundResponse;
import ru.drarelor.merchant.business.domain.bill.UploadPaymentResponse;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.async.IAsync;
import ru.drarelor.merchant.view.async.PostMessageTask;

public class BgEmergencyPaymentService extends Service implements IAsync {

    /**
     * Holds only the latest task; each execute replaces it, so isInProgress reports on the most
     * recent upload.
     */
    private PostMessageTask task;

    private CountDownTimer scheduler;

    /**
     * Two minutes in milliseconds, used as the tick interval and, times ten, as the timer's total
     * length.
     */
    private static final long liveTime = 2 * 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartCommand.BgEmergencyPaymentService:flags=" + flags);
        return startScheduler();
    }

    private int startScheduler() {
        Logger.log("BgEmergencyPaymentService started");
        // A timer left from an earlier start command is cancelled, so only one schedule runs.
        stopScheduler();
        // Total run is liveTime * 10 = 20 minutes with a tick every 2 minutes, so about ten
        // uploads happen after the first one, and then the timer ends and stops the service, so
        // the next start begins a new run.
        scheduler = new CountDownTimer(liveTime * 10, liveTime) {

            public void onTick(long millisUntilFinished) {
                Logger.log("CountDownTimer onTick ");
                execute();
                Logger.log("CountDownTimer onTick done");
            }

            public void onFinish() {
                Logger.log("CountDownTimer onFinish");
                stopService();
            }
        };
        scheduler.start();
        // The first onTick comes only after one full interval, so this call uploads right away
        // instead of waiting two minutes.
        execute();
        // START_REDELIVER_INTENT asks the system to recreate a killed service and pass its last
        // intent again, which runs startScheduler anew.
        return Service.START_REDELIVER_INTENT;
    }

    private void stopScheduler() {
        if(scheduler != null) {
            scheduler.cancel();
            scheduler = null;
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
        return new BillService(getApplicationContext()).uploadPayments();
    }

    @Override
    public void successResult(ResponseBase response) {

        UploadPaymentResponse res = (UploadPaymentResponse) response;

        // Standard mode needs both parts to be of the expected type, each with errorSendCount 0.
        // For example, 0 unsent payments and 2 unsent refunds logs the refund count and falls
        // through to emergency mode, and the timer keeps going so the next tick retries.
        if(res.cashPaymentsResponse instanceof UploadCashPaymentResponse) {
            int unsentPayments = ((UploadCashPaymentResponse)res.cashPaymentsResponse).errorSendCount;
            if(unsentPayments == 0) { 
                if(res.cashRefundsResponse instanceof UploadCashRefundResponse) {
                    int unsentRefunds = ((UploadCashRefundResponse)res.cashRefundsResponse).errorSendCount;
                    if(unsentRefunds == 0) {
                        new Settings(getApplicationContext()).setAppMode(AppMode.standard);
                        stopService();
                        return;
                    } else {
                        Logger.log("Need to send " + unsentRefunds + " emergency refund(s)");
                    }
                }

            } else {
                Logger.log("Need to send " + unsentPayments + " emergency payment(s)");
            }
        }

        // Reached when either count is above zero or either part is not of the expected type,
        // including null, since instanceof is false for null.
        new Settings(getApplicationContext()).setAppMode(AppMode.emergency);
    }

    @Override
    public void faultResult(ResponseBase response) {
        Logger.log("BgEmergencyPaymentService faultResult: " + (response != null ? response.toString() : "null"));
        // A fault ends the run at once; only a later start command begins a new schedule.
        stopService();
    }

    @Override
    public void errorResult(ResponseBase response) {
        // An error only logs; the timer stays alive, so the next tick tries again until onFinish
        // stops the service.
        Logger.log("BgEmergencyPaymentService errorResult: " + response.toString());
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
        Logger.log("BgEmergencyPaymentService onDestroy");
        // Cancelling here as well keeps a destroyed service from running further ticks.
        stopScheduler();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("BgEmergencyPaymentService onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("BgEmergencyPaymentService onUnbind");
        return super.onUnbind(intent);
    }
}
