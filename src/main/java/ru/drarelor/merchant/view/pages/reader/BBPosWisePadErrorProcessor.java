/*
 * Dispatches reader errors by name. A failed start or a timeout marks the reader as not found and,
 * three seconds later, sends need_restart to the service through the ICRBase. Two link-level
 * errors are dropped without any message. A cancelled card check ends the activity with a cancel
 * result after OK, and anything else just shows the message.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class BBPosWisePadErrorProcessor {

    public static void check(final ICRBase icrBase, final Activity activity, String errorName, String errorMessage) {
        if (errorName.equals(BBPosWisePadError.FAIL_TO_START_BTV2.name()) ||
                errorName.equals(BBPosWisePadError.TIMEOUT.name())) {
            // The state changes at once, while the restart request waits on the ICRBase's handler
            // for 3000 ms.
            icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
            Logger.log("start after readerNotFound");
            // wait before asking the service to restart the reader
            icrBase.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    icrBase.sendMessageToService("need_restart", "need_restart");
                }
            }, 3000);

        } else if (errorName.equals(BBPosWisePadError.CMD_NOT_AVAILABLE.name()) ||
                errorName.equals(BBPosWisePadError.COMM_LINK_UNINITIALIZED.name())) {
            // these errors are ignored
        } else if (errorName.equals("cancel_check_card")) {
            Alert.show(activity.getString(R.string.attention),
                    errorMessage,
                    activity.getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            icrBase.finishActivity(APIResult.cancel_operation);
                        }
                    }, activity);
        } else {
            // Fallback shows the reader's message; OK only closes the alert.
            Alert.show(activity.getString(R.string.attention),
                    errorMessage,
                    activity.getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                        }
                    }, activity);
        }
    }
}
