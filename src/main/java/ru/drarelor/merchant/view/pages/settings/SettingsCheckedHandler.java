/*
 * Turns a tapped settings row into its action, based on the row's SettingType. Simple toggles are
 * saved straight into Settings. Other rows open another screen through ViewLocator, show a confirm
 * or info dialog, or start a background Task. The reader-type and e-mail branches call back
 * through IUpdate so the caller can rebuild its list. For close-session and X-report, when the
 * app's package name matches one fixed value, a StatisticsService query runs first to warn the
 * user about non-fiscal payments before navigating.
 */
package ru.drarelor.merchant.view.pages.settings;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.business.domain.statistic.StatisticResponse;
import ru.drarelor.merchant.business.services.StatisticsService;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.Chooser;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.uiasync.AAsync;
import ru.drarelor.merchant.view.uiasync.Task;

public class SettingsCheckedHandler extends CheckedHandler {

    /**
     * Optional refresh callback; when null, the branches that refresh the list simply skip it.
     */
    private final IUpdate iUpdate;

    public SettingsCheckedHandler(Activity context, IUpdate iUpdate) {
        super(context);
        this.iUpdate = iUpdate;
    }

    @Override
    public void Check(Setting record) {

        // Plain boolean toggles share one storage path: the row's type key is written with its
        // checked state, with no dialog or refresh.
        if(SettingType.save_desc.equals(record.type) || SettingType.use_cash_register.equals(record.type)
                || SettingType.lock_screen.equals(record.type) || SettingType.print_terminal_receipt.equals(record.type)
                || SettingType.cash_payment.equals(record.type)) {

            Settings settings = new Settings(getActivity().getApplicationContext());
            settings.setUp(record.type.getType(), record.checked);

        } else if(SettingType.duplicate_receipt_email.equals(record.type)){
                if(record.checked) {
                    // A null or empty address is accepted as is. A non-empty address that fails
                    // SystemTools.checkEmail shows a notice and returns, so nothing is stored and
                    // the list is not refreshed.
                    if(record.desc != null && record.desc.length() > 0 && !SystemTools.checkEmail(record.desc))
                    {
                        Notify.show(getActivity(), getActivity().getString(R.string.email_is_wrong));
                        return;
                    }

                    new Settings(getActivity().getApplicationContext()).setDuplicateEmail(record.desc);
                }
            new Settings(getActivity().getApplicationContext()).setUp(record.type.getType(), !record.checked);

                // SettingsFragment passes itself here, so start() reloads the settings and
                // rebuilds the table to show the new state.
                if(iUpdate != null) iUpdate.start();

        } else if (SettingType.reader_type.equals(record.type)) {

            final ReaderType[] readerTypes = DefaultValue.getReaderTypes(getActivity());
            final ReaderArrayAdapter adapterChooser = new ReaderArrayAdapter(getActivity(), readerTypes);

           // The chooser replies through this Handler with the picked position under the "index"
           // bundle key.
           Chooser.show(adapterChooser, getActivity().getString(R.string.reader_type_select), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int indexChecked = msg.getData().getInt("index");

                    // Guards against an index outside readerTypes, for example -1 or 3 when there
                    // are 3 types. Such a selection is only logged, but the list is still
                    // refreshed below.
                    if(indexChecked>-1 && readerTypes.length > indexChecked) {
                        Settings settings = new Settings(getActivity());
                        final int readerType = readerTypes[indexChecked].value();

                        // The stored reader configuration is dropped only when the type really
                        // changes, so choosing the current type again keeps the existing setup.
                        if(settings.getReaderType() != readerType) {
                            DeviceSettings.forgotReaderConfiguration(getActivity());
                            settings.setReaderType(readerType);
                        }

                        // One specific reader type, compared by its value, goes straight to reader
                        // configuration after selection, whether or not the type changed.
                        if(readerType == ReaderType.BBpos_WisePad.value()) {
                            ViewLocator.goToConfigReader(getActivity());
                        }

                    } else {
                        Logger.log("Cannot setup readerType. Selected index " + indexChecked);
                    }
                    if(iUpdate != null) iUpdate.start();
                }
            }, getActivity(), false);
        } else if (SettingType.pin.equals(record.type)) {
            ViewLocator.goToChangePin(getActivity());
        } else if (SettingType.activation.equals(record.type)) {
            ViewLocator.goToActivation(getActivity(), false);
        } else if (SettingType.barcode_scanning.equals(record.type)) {
            ViewLocator.goToBarcodeSetup(getActivity());
        } else if (SettingType.init_reader.equals(record.type)) {
            // Sets the flag on this activity's own intent, so any later getIntent() read in this
            // activity sees init_reader=true.
            getActivity().getIntent().putExtra("init_reader", true);
            ViewLocator.goToConfigReader(getActivity(), true);
        } else if (SettingType.configure_reader.equals(record.type)) {
            // Reconfiguring needs explicit confirmation. The cancel handler is empty, so
            // dismissing the dialog leaves everything unchanged.
            ConfirmAlert.show(getActivity().getString(R.string.attention), getActivity().getString(R.string.confirm_configuration), getActivity().getString(R.string.continue_cap), getActivity().getString(R.string.cancel) ,
                    new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            ViewLocator.goToConfigReader(getActivity(), true);

                        }
                    }, new Handler() {
                        @Override public void handleMessage(Message msg) { }
                }, getActivity());
        } else if (SettingType.connect_reader.equals(record.type)) {
            ViewLocator.goToConfigReader(getActivity());
        } else if (SettingType.disconnect_reader.equals(record.type)) {
            // Forgets the stored reader, then shows an alert whose OK button finishes the hosting
            // activity.
            Settings settings = new Settings(getActivity());
            settings.forgotBBposWisePad();
            Alert.show(getActivity().getString(R.string.attention), getActivity().getString(R.string.reader_disabled),  getActivity().getString(R.string.ok), new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        getActivity().finish();
                    }
                }, getActivity());
        }   else if (SettingType.close_session.equals(record.type)) {
            // For one fixed package name, the session is closed only after the non-fiscal payment
            // check in getTaskCloseSession. Any other package opens the close-session screen
            // directly.
            if(getActivity().getPackageName().equals("ru.svyazbank.mpos")) {
                getTaskCloseSession().execute();
            } else {
                ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
            }
        }  else if (SettingType.close_session_ofd.equals(record.type)) {
            ViewLocator.goToCloseSessionDPP(getActivity());
        }   else if (SettingType.print_x_report.equals(record.type)) {
            // Same package-based split as close_session, but the target is the X report for the
            // current date.
            if(getActivity().getPackageName().equals("ru.svyazbank.mpos")) {
                getTaskPrintXReport().execute();
            } else {
                ViewLocator.goToPrintXReport(getActivity(), new Date());
            }
        }   else if (SettingType.print_ej_day_report.equals(record.type)) {
           ViewLocator.goToPrintEJDayReport(getActivity());
        }   else if (SettingType.print_ej_day_total.equals(record.type)) {
            ViewLocator.goToPrintEJDayTotal(getActivity());
        } else if (SettingType.add_ecr.equals(record.type)) {
            ViewLocator.goToConfigECR(getActivity(), getActivity().getIntent(), 1);
        } else if (SettingType.remove_ecr.equals(record.type)) {
            Logger.log("gonna disconnect ecr");
            // Forgets the stored fiscal printer connection, then closes the hosting activity once
            // the alert is acknowledged.
            Settings settings = new Settings(getActivity().getApplicationContext());
            settings.forgotFPrint(getActivity());
            Alert.show(getActivity().getString(R.string.attention), getActivity().getString(R.string.ecr_disconnected), getActivity().getString(R.string.ok), new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    getActivity().finish();
                }
            }, getActivity());
        } else if (SettingType.connect_dpp250.equals(record.type)) {
            ViewLocator.goToConfigDpp250(getActivity(), getActivity().getIntent());
        } else if (SettingType.disconnect_dpp250.equals(record.type)) {
            Logger.log("gonna disconnect ecr");
            // Forgets the stored dpp250 device and, as with the other disconnect branches,
            // finishes the activity after OK.
            Settings settings = new Settings(getActivity().getApplicationContext());
            settings.forgotDpp250();
            Alert.show(getActivity().getString(R.string.attention), getActivity().getString(R.string.dpp250_disconnected), getActivity().getString(R.string.ok), new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    getActivity().finish();
                }
            }, getActivity());
        } else if (SettingType.history_shift.equals(record.type)) {
            ViewLocator.goToShiftReports(getActivity());
        }
    }


    /**
     * Builds (but does not run) an async Task. Its service call asks StatisticsService for
     * non-fiscal receipts using the stored hash and device id. The hosting activity must be an
     * AActivity, or the cast throws ClassCastException.
     */
    private Task getTaskCloseSession() {
        return new Task(new AAsync((AActivity)getActivity()){

            @Override
            public ResponseBase sendToService(Object... values) {
                return new StatisticsService(getActivity()).loadNonFiscalReceiptCount(HashStore.getHash(getActivity()), new Settings(getActivity()).getDeviceId());
            }

            @Override
            public void successResult(ResponseBase result) {
                // The result is assumed to be a StatisticResponse. An empty payments list means
                // nothing blocks closing, so navigation happens without asking.
                StatisticResponse response = (StatisticResponse)result;
                if(response.payments.size() == 0) {
                    ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
                } else {
                    // Payments exist, so the user must confirm with yes before the session closes.
                    // The no handler is null, so declining just closes the dialog.
                    ConfirmAlert.show(getActivity().getString(R.string.attention), getActivity().getString(R.string.has_not_fiscal_op_close_session), getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
                        }
                    }, null, getActivity());
                }
            }

            @Override
            public void errorResult(ResponseBase result) {
                // If the lookup fails, the user can still choose to close the session without
                // knowing the payment count.
                ConfirmAlert.show(getActivity().getString(R.string.attention), getActivity().getString(R.string.error_by_search_not_fiscal_op_close_session), getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
                    }
                }, null, getActivity());
            }
        }, getActivity());

    }

    /**
     * Mirrors getTaskCloseSession, except that each path that proceeds opens the X report stamped
     * with the current date.
     */
    private Task getTaskPrintXReport() {
        return new Task(new AAsync((AActivity)getActivity()){

            @Override
            public ResponseBase sendToService(Object... values) {
                return new StatisticsService(getActivity()).loadNonFiscalReceiptCount(HashStore.getHash(getActivity()), new Settings(getActivity()).getDeviceId());
            }

            @Override
            public void successResult(ResponseBase result) {
                // With zero non-fiscal payments the report opens at once. Otherwise, for example
                // with 2 payments, a yes/no confirmation comes first.
                StatisticResponse response = (StatisticResponse)result;
                if(response.payments.size() == 0) {
                    ViewLocator.goToPrintXReport(getActivity(), new Date());
                } else {
                    ConfirmAlert.show(getActivity().getString(R.string.attention), getActivity().getString(R.string.has_not_fiscal_op_x_report), getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            ViewLocator.goToPrintXReport(getActivity(), new Date());
                        }
                    }, null, getActivity());
                }
            }

            @Override
            public void errorResult(ResponseBase result) {
                // A failed lookup still lets the user print the X report after confirming.
                ConfirmAlert.show(getActivity().getString(R.string.attention), getActivity().getString(R.string.error_by_search_not_fiscal_op_x_report), getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        ViewLocator.goToPrintXReport(getActivity(), new Date());
                    }
                }, null, getActivity());
            }
        }, getActivity());

    }
}
