/*
 * Times out idle screens with one delayed check on the main looper: start registers a screen and
 * its live time, updateTouchTime resets the idle clock, and stop drops the screen if it is still
 * the registered one.
 */
package ru.drarelor.merchant.utils.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.AActivity;

/**
 * Ends a payment screen left untouched for its live time. A screen busy with its work
 * (isInProgress) is left alone until it is done. An external caller gets cancel_operation; the
 * app's own flow goes home.
 */
public class Killer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile long touchTime = SystemClock.elapsedRealtime();
    private AActivity activity;
    private long liveTime;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            long idle = SystemClock.elapsedRealtime() - touchTime;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (idle < liveTime || activity.isInProgress()) {
                // Waits for the rest of the live time, at least one second: with liveTime 60000
                // and idle 45000 it checks again in 15000 ms, and a busy screen past its time is
                // polled every second.
                handler.postDelayed(this, Math.max(liveTime - idle, 1000));
                return;
            }
            Logger.log("Killer: " + activity.getClass().getSimpleName() + " idle for " + idle + " ms");
            AActivity idleActivity = activity;
            // Cleared before the screen is ended, so a later stop or check finds nothing to act
            // on.
            activity = null;
            if (idleActivity.getIntent().hasExtra("packageName")) {
                idleActivity.setResult(APIResult.cancel_operation.code, idleActivity.getIntent());
                idleActivity.finish();
            } else {
                ViewLocator.goHome(idleActivity);
            }
        }
    };

    public void updateTouchTime() {
        touchTime = SystemClock.elapsedRealtime();
    }

    public void start(AActivity activity, long liveTime) {
        handler.removeCallbacks(check);
        this.activity = activity;
        this.liveTime = liveTime;
        handler.postDelayed(check, liveTime);
    }

    public void stop(AActivity activity) {
        // A stop from an older screen that comes after a newer start must not cancel the newer
        // screen's check.
        if (this.activity == activity) {
            handler.removeCallbacks(check);
            this.activity = null;
        }
    }
}
