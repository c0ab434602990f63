/*
 * Makes sure a card reader type is chosen and starts its configuration where one is needed.
 * setupReader reads the saved type. When none is set, it takes the only available type or lets the
 * user pick one in a Chooser dialog, saves it, and then either calls configReader or sends message
 * 0 to the caller's handler. configReader decides per type whether to open the configuration page
 * directly or after a confirmation. The handler is signalled only for types that need no
 * configuration; an already saved BBpos_EmvSwipe is re-checked on every call, and other saved
 * types cause nothing.
 */
package ru.drarelor.merchant.utils;

import android.os.Handler;
import android.os.Message;

import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.components.dialogs.Chooser;
import ru.drarelor.merchant.view.pages.settings.ReaderArrayAdapter;

public class ReaderUtils {

    public static void setupReader(final AActivity activity, final Handler handler) {
        int readerType = activity.getSettings().getReaderType();
        // -1 means no reader type has been chosen yet
        if (readerType == -1) {
            final ReaderType[] readerTypes = DefaultValue.getReaderTypes(activity);
            // With one available type there is nothing to ask, so it is saved at once.
            if (readerTypes.length == 1) {
                readerType = readerTypes[0].value();
                activity.getSettings().setReaderType(readerType);
                if (ReaderType.BBpos_WisePad.value() == readerType
                        || ReaderType.BBpos_EmvSwipe.value() == readerType
                        || ReaderType.Datex_drd50.value() == readerType) {
                    ReaderUtils.configReader(activity, readerType);
                } else {
                    handler.sendEmptyMessage(0);
                }
            } else {
                ReaderArrayAdapter adapterChooser = new ReaderArrayAdapter(activity, readerTypes);
                Chooser.show(adapterChooser, activity.getString(R.string.reader_type_select),
                        new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The Chooser reports the picked position under "index". A negative or
                        // out-of-range position is only logged, and the handler passed to
                        // setupReader gets no message.
                        int index = msg.getData().getInt("index");
                        if (index > -1 && readerTypes.length > index) {
                            Settings settings = new Settings(activity);
                            int readerType = readerTypes[index].value();
                            // When the pick differs from the saved type, DeviceSettings first
                            // drops the stored reader configuration, so the new type starts
                            // without the old device's setup.
                            if (settings.getReaderType() != readerType) {
                                DeviceSettings.forgotReaderConfiguration(activity);
                                settings.setReaderType(readerType);
                            }
                            if (ReaderType.BBpos_WisePad.value() == readerType
                                    || ReaderType.BBpos_EmvSwipe.value() == readerType
                                    || ReaderType.Datex_drd50.value() == readerType) {
                                ReaderUtils.configReader(activity, readerType);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            Logger.log("Cannot setup readerType. Selected index " + index);
                        }
                    }
                }, activity, true);
            }
        } else {
            // A type saved earlier is re-checked only for BBpos_EmvSwipe, and configReader then
            // shows nothing once auto-config exists.
            if (readerType == ReaderType.BBpos_EmvSwipe.value()) {
                ReaderUtils.configReader(activity, readerType);
            }
        }
    }

    /**
     * BBpos_WisePad always opens the configuration page. BBpos_EmvSwipe asks for confirmation, and
     * only when no auto-config exists; confirming opens the page with true and cancelling does
     * nothing. Datex_drd50 opens the page with true directly, and other types are ignored.
     */
    public static void configReader(final AActivity activity, int readerType) {
        if (ReaderType.BBpos_WisePad.value() == readerType) {
            ViewLocator.goToConfigReader(activity);
        } else {
            if (ReaderType.BBpos_EmvSwipe.value() == readerType) {
                if (!activity.getSettings().isExistsAutoConfig()) {
                    ConfirmAlert.show(activity.getString(R.string.attention), activity.getString(R.string.confirm_configuration),
                            activity.getString(R.string.continue_cap), activity.getString(R.string.cancel), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            ViewLocator.goToConfigReader(activity, true);
                        }
                    }, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                        }
                    }, activity);
                }
            } else {
                if (ReaderType.Datex_drd50.value() == readerType) {
                    ViewLocator.goToConfigReader(activity, true);
                }
            }
        }
    }
}
