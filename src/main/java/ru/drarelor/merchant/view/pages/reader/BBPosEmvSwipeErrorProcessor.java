/*
 * Turns a card reader error name into an alert, keeping no count between calls. After OK, a
 * timeout asks the ICRBase to restart. A command-not-available or unsupported-phone error closes
 * the activity after OK. Any other name sets the errorRead state and shows the reader's own
 * message with an OK that does nothing.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public class BBPosEmvSwipeErrorProcessor {

    public static void check(final ICRBase icrBase, final Activity activity,  String errorName, String errorMessage) {
        // Timeout is matched against another enum's constant name, compared as plain text.
        if (errorName.equals(BBPosWisePadError.TIMEOUT.name())) {
            Alert.show(activity.getString(R.string.attention),
                    activity.getString(R.string.reader_timeout),
                    activity.getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            icrBase.restart();
                        }
                    }, activity);
        } else if (errorName.equals(BBPosEmvSwipeError.CMD_NOT_AVAILABLE.name())) {
            Alert.show(activity.getString(R.string.attention),
                    activity.getString(R.string.may_be_battery_low),
                    activity.getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            activity.finish();
                        }
                    }, activity);
        } else if (errorName.equals(BBPosEmvSwipeError.PHONE_NOT_SUPPORTED.name())) {
            Alert.show(activity.getString(R.string.attention),
                    activity.getString(R.string.phone_not_supported),
                    activity.getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            activity.finish();
                        }
                    }, activity);
        } else {
            // The state is set before the alert, so the screen shows the failed read while the
            // message is open.
            icrBase.changeCurrentState(CardReaderActivityState.errorRead);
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
