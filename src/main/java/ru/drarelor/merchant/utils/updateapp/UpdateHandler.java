package ru.drarelor.merchant.utils.updateapp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.components.dialogs.CheckAlert;

/**
 * Receives the outcome of CheckUpdate.check4UpdateFix on the main thread. A found update (or an
 * update file without a version) is marked on the activity's intent as updateAvailable, with
 * "needInstallUpdate" for a critical build, so the next screen offers it through
 * CheckUpdate.needUpdate; a network error offers another attempt.
 */
public abstract class UpdateHandler extends Handler {

    private final Activity activity;

    public UpdateHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs the check again; called off the main thread.
     */
    public abstract void check4Update();

    /**
     * The check is over and the screen may go on.
     */
    public abstract void done();

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        Logger.log(data);
        // Both keys lead to the same mark, so an update file without a version is still offered.
        if (data.containsKey("ok") || data.containsKey("file_not_found")) {
            activity.getIntent().putExtra(Extras.updateAvailable, true);
            // Reads the critical flag of CheckUpdate.appFix, so that descriptor must be set
            // whenever ok or file_not_found is sent.
            activity.getIntent().putExtra("needInstallUpdate", CheckUpdate.appFix.getBuild().isCritical());
            done();
        } else if (data.containsKey("no")) {
            done();
        } else {
            // The network error's text is the message key.
            String text = data.keySet().iterator().next();
            // The first button retries the check, the second gives up; neither marks an update on
            // the intent.
            CheckAlert.show(text, activity.getString(R.string.another_attempt), activity.getString(R.string.continue_cap), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The retry runs on a new thread because check4Update is to be called off the
                    // main thread.
                    new Thread(new Runnable() {
                        public void run() {
                            check4Update();
                        }
                    }).start();
                }
            }, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Continue lets the screen go on without the update mark.
                    done();
                }
            }, activity);
        }
    }
}
