/*
 * Handles an error reported by a card reader and returns the new count of consecutive timeouts,
 * which the caller passes back on the next call. A timeout with a count of 0 silently restarts
 * card reading through the ICRBase. A later timeout instead asks the user whether to read again or
 * open the reader settings. Every other error resets the count to 0 and shows a dialog, and only
 * the unmatched ones switch the state to errorRead.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class BBPosEmvSwipe2ErrorProcessor {

    /**
     * Example: two timeouts in a row starting from 0 first retry automatically and return 1, then
     * show the dialog and return 2; any other error afterwards returns 0.
     */
    public static int check(final ICRBase icrBase, final Activity activity,  String errorName, String errorMessage, final int swipeErrorCount) {
        int existSwipeErrorCount = swipeErrorCount;
        // Errors are matched by the exact text of an enum constant's name, so the incoming name
        // must use the same spelling and case.
        if (errorName.equals(BBPosWisePadError.TIMEOUT.name())) {
            if (existSwipeErrorCount == 0) {
                icrBase.changeCurrentState(CardReaderActivityState.readCard);
                Logger.log("send readCard from timeout count = 0");
                icrBase.sendMessageToService("readCard", "readCard");
            } else {

                // Shown from the second timeout onward; one handler restarts card reading exactly
                // as the zero-count branch does, the other opens reader configuration.
                ConfirmAlert.show(activity.getString(R.string.attention),
                        activity.getString(R.string.reader_timeout_need_restart),
                        activity.getString(R.string.cancel),
                        activity.getString(R.string.load),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                icrBase.changeCurrentState(CardReaderActivityState.readCard);
                                Logger.log("send readCard from timeout");
                                icrBase.sendMessageToService("readCard", "readCard");
                            }
                        }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ViewLocator.goToConfigReader(activity, true);
                    }
                }, activity
                );

            }
            // Incremented on both timeout branches, so the dialog reappears on every further
            // timeout until another error resets the count.
            existSwipeErrorCount++;
        } else if (errorName.equals(BBPosEmvSwipeError.CMD_NOT_AVAILABLE.name())) {
            existSwipeErrorCount = 0;
            // The OK handler finishes the whole activity rather than retrying.
            Alert.show(activity.getString(R.string.attention),
                    activity.getString(R.string.may_be_battery_low),
                    activity.getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            activity.finish();
                        }
                    }, activity);
        } else if (errorName.equals(BBPosEmvSwipeError.PHONE_NOT_SUPPORTED.name())) {
            existSwipeErrorCount = 0;
            ConfirmAlert.show(activity.getString(R.string.error),
                    activity.getString(R.string.error_read_card_try_configure),
                    activity.getString(R.string.continue_cap), activity.getString(R.string.cancel),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ViewLocator.goToConfigReader(activity, true);
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                        }
                    }, activity);
        } else {
            existSwipeErrorCount = 0;
            // The state changes before the alert appears, and the alert's OK does nothing further.
            icrBase.changeCurrentState(CardReaderActivityState.errorRead);
            Alert.show(activity.getString(R.string.attention),
                    errorMessage,
                    activity.getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                        }
                    }, activity);
        }
        return existSwipeErrorCount;
    }
}
