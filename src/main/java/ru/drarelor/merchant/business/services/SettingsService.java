/*
 * Builds the rows of the settings screen and fetches remote feature flags and insurance products
 * for the merchant device. general and fiscal each read a Settings snapshot, the app package name
 * and reader, printer and provider state, and append Setting items in display order; load,
 * loadGeneral and loadFiscal wrap those lists in a SettingResponse. applicationFeatures posts the
 * stored merchant and device ids with a device hash and writes two returned flags back into
 * Settings, which general and fiscal later read for the delayed-signature and fiscalization rows.
 * Every method reads the inherited context field that the public constructor sets.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.connector.JsonConnector;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.settings.InsuranceProductsResponse;
import ru.drarelor.merchant.business.domain.settings.RemoteSettings;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingRequest;
import ru.drarelor.merchant.business.domain.settings.SettingResponse;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.OFDStatusConverter;
import ru.drarelor.merchant.utils.ReaderTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.WordMatcher;
import ru.drarelor.merchant.view.TypeFace;

public class SettingsService extends ServiceBase {

    /**
     * Leaves context unset, so instances built outside this class must go through the public
     * constructor.
     */
    private SettingsService() {
    }

    public SettingsService(Context context) {
        this.context = context;
    }

    /**
     * Uses the caller's Settings and puts general rows before fiscal ones. Unlike loadGeneral and
     * loadFiscal, it marks success through result rather than status and returns the response
     * without passing it through getResult.
     */
    public ResponseBase load(Settings s) {
        List<Setting> settings;

        settings = general(s);
        // general returns a new ArrayList, so the fiscal rows can be appended to it directly.
        settings.addAll(fiscal(s));

        SettingResponse response = new SettingResponse();
        response.result = APIResult.success;
        // If the new response already holds a list, the rows are appended to it instead of
        // replacing it.
        if (response.settings == null) {
            response.settings = settings;
        } else {
            response.settings.addAll(settings);
        }

        return response;
    }

    public ResponseBase loadGeneral() {
        List<Setting> settings;

        // A fresh Settings is read on each call, so the rows reflect the values stored at that
        // moment.
        settings = general(new Settings(context));

        SettingResponse response = new SettingResponse();
        response.status = ResultStatus.SUCCESS;
        if (response.settings == null) {
            response.settings = settings;
        } else {
            response.settings.addAll(settings);
        }

        // The response goes through the inherited getResult before it reaches the caller.
        return getResult(response);
    }

    public ResponseBase loadFiscal() {
        List<Setting> settings;

        settings = fiscal(new Settings(context));

        SettingResponse response = new SettingResponse();
        response.status = ResultStatus.SUCCESS;
        if (response.settings == null) {
            response.settings = settings;
        } else {
            response.settings.addAll(settings);
        }

        return getResult(response);
    }

    /**
     * Row order here is display order. Each row is added only when its package, reader or mode
     * condition holds.
     */
    private List<Setting> general(Settings s) {

        List<Setting> settings = new ArrayList<>();

        // Most of the conditions below compare this value against fixed lists of package names.
        String appPackageName = context.getPackageName();


        // The PIN and reactivation rows are added unconditionally, so they are always the first
        // two rows.
        settings.add(createItem(context.getString(R.string.code_pin), false, SettingType.pin));


        settings.add(createItem(context.getString(R.string.reactivation), false, SettingType.activation));

        // The reader type is parsed from the name stored in Settings, and every reader branch
        // below compares against this one value.
        ReaderType readerType = ReaderType.valueOf(s.getReaderType());

        // The selector row appears only when more than one reader type is offered. When the type
        // is known, its label is appended in parentheses to the caption.
        if (DefaultValue.getReaderTypes(context).length > 1) {

            settings.add(createItem(
                    context.getString(R.string.reader_type)
                            + (readerType != null ? " (" + context.getString(ReaderTypeConverter.label(readerType)) + ")" : ""),
                    s.getBool(SettingType.reader_type),
                    SettingType.reader_type));

        }

        if (ReaderType.BBpos_WisePad.equals(readerType)) {
            // A configured WisePad gets a device info row and a battery row. Otherwise only a
            // connect row is shown.
            if (s.isWisePadConfigured()) {
                String deviceName = DeviceSettings.getDeviceStatus(context, DeviceModel.WISEPAD);
                // Uses the five-argument overload, so the reader's name and address go into name
                // and desc while the status string is the title.
                settings.add(createItem(deviceName, DeviceSettings.Rdr.getName(context), DeviceSettings.Rdr.getAddress(context), false, SettingType.device_info));

                // The battery row has an empty title.
                settings.add(createItem("", false, SettingType.battery_level));
            } else {
                settings.add(createItem(
                        context.getString(R.string.connect_reader),
                        s.getBool(SettingType.connect_reader),
                        SettingType.connect_reader));
            }
        } else if (ReaderType.Datex_drd50.equals(readerType)) {
            settings.add(createItem(
                    context.getString(R.string.init_reader),
                    s.getBool(SettingType.init_reader),
                    SettingType.init_reader));
        } else if (ReaderType.BBpos_EmvSwipe.equals(readerType)) {
            settings.add(createItem(
                    context.getString(R.string.configuration),
                    s.getBool(SettingType.configure_reader),
                    SettingType.configure_reader));
        }

        // The barcode row is added only for a fixed list of five packages. Its checked flag is not
        // read from Settings.
        if ("ru.drarelor.merchant".equals(appPackageName)
                || "ru.drarelor.ecommerce".equals(appPackageName)
                || "ru.svyazbank.mpos".equals(appPackageName)
                || "ru.raiffeisen.mpos".equals(appPackageName)
                || "ru.drarelor.merchant.mpos1c".equals(appPackageName)
        ) {
            settings.add(createItem(
                    context.getString(R.string.barcode_scanning_settings),
                    false, // irrelevant
                    SettingType.barcode_scanning));
        }

        if ("ru.drarelor.merchant".equals(appPackageName)
                || "ru.drarelor.ecommerce".equals(appPackageName)) {
            // Here name is null and desc carries the stored duplicate email address.
            settings.add(createItem(
                    context.getString(R.string.duplicate_email),
                    null, // irrelevant
                    s.getDuplicateEmail(),
                    s.getBool(SettingType.duplicate_receipt_email),
                    SettingType.duplicate_receipt_email));
        }

        // Because && binds tighter than ||, this reads as "not one of the three excluded packages"
        // OR "package is ru.drarelor.yandex with typeface ur"; the yandex branch only matters for
        // packages outside the exclusion list, which it always is.
        if (!("ru.drarelor.merchant.tanuki".equals(appPackageName) || "ru.yandex.mpos".equals(appPackageName) || "ru.drarelor.mpos.insurance".equals(appPackageName)) ||
                ("ru.drarelor.yandex".equals(appPackageName)) && TypeFace.ur.equals(s.getTypeFace())
        ) {
            // Appended when the condition described above holds.
            settings.add(createItem(context.getString(R.string.save_desc_by_type), s.getBool(SettingType.save_desc), SettingType.save_desc));
        }

        // Requires both the build-level availability from DefaultValue and the user's stored
        // choice, which sets the checked state.
        if (DefaultValue.isCashAvailable(context)) {
            settings.add(createItem(context.getString(R.string.cash_payment), s.isCashAvailable(), SettingType.cash_payment));
        }

        if ("ru.drarelor.merchant".equals(appPackageName) || "ru.drarelor.ecommerce".equals(appPackageName)) {
            settings.add(createItem(context.getString(R.string.lock_screen_pin_code), s.isLockScreen(), SettingType.lock_screen));
        }

        // These two readers always get a battery row, while WisePad gets one only when configured.
        // Because readerType holds a single value, at most one battery row is added.
        if (ReaderType.Datex_drd50.equals(readerType) ||
                ReaderType.BBpos_EmvSwipe.equals(readerType)
        ) {
            settings.add(createItem("", false, SettingType.battery_level));
        }
        // The caption reflects the DelayedSignatureEnabled flag, which save writes from the remote
        // settings.
        if (!"ru.openpay.mpos".equals(appPackageName) &&
                !"ru.raiffeisen.mpos".equals(appPackageName) &&
                !"ru.sbrf.mpos".equals(appPackageName) &&
                !"ru.drarelor.mpos.insurance".equals(appPackageName)
        ) {
            settings.add(createItem(
                    s.isDelayedSignatureEnabled() ? context.getString(R.string.delay_signature_enabled) : context.getString(R.string.delay_signature_disabled),
                    false,
                    SettingType.delayed_signature_status));
        }


        if (AppMode.emergency.equals(s.getAppMode())) {
            // The caption spans three lines: the mode notice, then the number of stored payments,
            // then the number of stored refunds. For example, with 2 queued payments and 0 refunds
            // the lines end in 2 and 0.
            settings.add(createItem(
                    context.getString(R.string.app_running_id_emergency_mode) + "." + "\n" +
                            context.getString(R.string.q_payment) + EmergencyPaymentProvider.getInstance(context).loadPaymentList().size() + "\n" +
                            context.getString(R.string.q_refund) + EmergencyPaymentProvider.getInstance(context).loadRefundList().size(),
                    false,
                    SettingType.off_line_mode_status));
        }

        // Counts payments whose electronic receipt still has to be sent. When this is zero, no row
        // is added.
        int cnt = PaymentsProvider.getInstance(context).countNeedSendEReceipt();

        if (cnt > 0) {
            // With cnt = 3, the single format argument is "3 " followed by the two word forms that
            // WordMatcher picks for 3, separated by a space.
            settings.add(createItem(
                    context.getString(R.string.payment_wait_e_receipt, "" + cnt + " "
                            + WordMatcher.wordForm(context, cnt) + " "
                            + WordMatcher.wordWait(context, cnt)),
                    false,
                    SettingType.off_line_mode_status));
        }

        return settings;
    }

    /**
     * Builds the fiscal rows. Three blocks are gated on the package name and the stored OFD
     * registration status.
     */
    private List<Setting> fiscal(Settings s) {

        List<Setting> settings = new ArrayList<>();

        String appPackageName = context.getPackageName();


        // The cash register block requires OFD status other than REGISTERED and an ECR-enabled
        // build. The next two blocks require REGISTERED, so the two print_x_report rows can never
        // appear together.
        if (("ru.drarelor.ecommerce".equals(appPackageName)
                || "ru.drarelor.merchant".equals(appPackageName)
                || "ru.svyazbank.mpos".equals(appPackageName))
                && !OFDStatus.REGISTERED.equals(s.getOFDRegStatus())
                && DefaultValue.isEcrEnabled(context)
                ) {
            if (s.isFprintConfigured()) {

                // The printer model is read once and used both for the status caption and for the
                // SHTRIH check below.
                DeviceModel type = DeviceSettings.Prt.getModel(context);

                settings.add(createItem(context.getString(R.string.remove_ecr), s.getBool(SettingType.remove_ecr), SettingType.remove_ecr));

                String deviceStatus = DeviceSettings.getDeviceStatus(context, type);
                settings.add(createItem(deviceStatus, DeviceSettings.Prt.getName(context), DeviceSettings.Prt.getAddress(context), false, SettingType.device_info));

                settings.add(createItem(context.getString(R.string.close_session_on_fr), s.getBool(SettingType.close_session), SettingType.close_session));

                settings.add(createItem(context.getString(R.string.print_x_report), s.getBool(SettingType.print_x_report), SettingType.print_x_report));

                // The two electronic journal rows are shown only for a SHTRIH printer under one
                // specific package.
                if (DeviceModel.SHTRIH.equals(type)
                        && "ru.svyazbank.mpos".equals(appPackageName)
                ) {
                    settings.add(createItem(context.getString(R.string.print_ej_day_report), s.getBool(SettingType.print_ej_day_report), SettingType.print_ej_day_report));

                    settings.add(createItem(context.getString(R.string.print_ej_day_total), s.getBool(SettingType.print_ej_day_total), SettingType.print_ej_day_total));
                }
            } else {
                settings.add(createItem(context.getString(R.string.add_ecr), s.getBool(SettingType.add_ecr), SettingType.add_ecr));
            }
        }


        // The DPP250 block: a configured device offers disconnect, close session and X report
        // rows, and otherwise only a connect row.
        if (("ru.drarelor.ecommerce".equals(appPackageName)
                || "ru.drarelor.merchant".equals(appPackageName)
                || "ru.sbrf.mpos".equals(appPackageName)
                || "ru.svyazbank.mpos".equals(appPackageName))
                && OFDStatus.REGISTERED.equals(s.getOFDRegStatus())
                ) {

            if (s.isDpp250Configured()) {

                settings.add(createItem(context.getString(R.string.disconnect_dpp250), s.getBool(SettingType.disconnect_dpp250), SettingType.disconnect_dpp250));

                settings.add(createItem(context.getString(R.string.close_session_ofd), s.getBool(SettingType.close_session_ofd), SettingType.close_session_ofd));

                settings.add(createItem(context.getString(R.string.print_x_report), s.getBool(SettingType.print_x_report), SettingType.print_x_report));
            } else {
                settings.add(createItem(context.getString(R.string.connect_dpp250), s.getBool(SettingType.connect_dpp250), SettingType.connect_dpp250));
            }
        }

        if (("ru.drarelor.ecommerce".equals(appPackageName)
                || "ru.drarelor.merchant".equals(appPackageName)
                || "ru.svyazbank.mpos".equals(appPackageName))
                && OFDStatus.REGISTERED.equals(s.getOFDRegStatus())
                ) {
            // Shift history is offered only once the OFD status is REGISTERED.
            settings.add(createItem(context.getString(R.string.history_shift), s.getBool(SettingType.history_shift), SettingType.history_shift));
        }

        if (s.canPrint()) {
            settings.add(createItem(
                    context.getString(R.string.print_terminal_receipt),
                    s.isPrintTerminalReceipt(),
                    SettingType.print_terminal_receipt));
        }

        // The OFD status row depends on a boolean resource, so it can differ between builds
        // without any code change.
        if (context.getResources().getBoolean(R.bool.ofd_available)) {
            settings.add(createItem(OFDStatusConverter.getCaption(context, s.getOFDRegStatus()), false, SettingType.ofd_status));
        }


        // Always added. It shares the ofd_status type with the caption row above, so the type
        // alone does not tell the two rows apart.
        settings.add(createItem(
                s.isFiscalizationRequired() ? context.getString(R.string.fiscalization_required) : context.getString(R.string.fiscalization_not_required),
                false,
                SettingType.ofd_status));


        // The full list is loaded only for logging. The row below is driven by the separate count
        // call.
        ArrayList<FiscalData> fiscalDataArrayList = FiscalDataProvider.getInstance(context).load();
        Logger.log("FiscalDataProvider.list.size " + fiscalDataArrayList.size());
        for (FiscalData item : fiscalDataArrayList) {
            Logger.log("item " + item.id + "; " + item.receiptType + "; " + item.paymentId + "; " + item.emergencyPaymentId);
        }

        int cntFiscalData = FiscalDataProvider.getInstance(context).count();

        // The caption joins the text, the number and an operation word form with no separator
        // added here, for example the text, then 4, then the form WordMatcher returns for 4.
        if (cntFiscalData > 0) {
            settings.add(createItem(
                    context.getString(R.string.have_fiscal_data) + cntFiscalData + WordMatcher.wordOperation(context, cntFiscalData),
                    false,
                    SettingType.off_line_mode_status));
        }


        return settings;
    }

    /**
     * Without a network, an empty SettingResponse is passed to getResult and nothing is saved.
     */
    public ResponseBase applicationFeatures(String deviceHash) {


        Settings s = new Settings(context);


        SettingResponse settingResponse = new SettingResponse();

        // Only the network_is_not_available code stops the request. Any other result from Network
        // lets it proceed.
        if (APIResult.network_is_not_available.code != Network.isNetworkAvailable(context).code) {

            //то есть, если сеть доступна

            SettingRequest settingRequest =
                    new SettingRequest(s.getMerchantId(), s.getDeviceId(), deviceHash);

            // Connector receives the request serialized through toString and replaces the empty
            // response created above.
            settingResponse =
                    Connector.execute(context, RequestHelper.APPLICATION_FEATURES_URL(context), settingRequest.toString(), SettingResponse.class);

            // Local Settings change only when the server returns a remoteSettings block.
            if (settingResponse.remoteSettings != null) {
                save(context, settingResponse.remoteSettings);
            }
        }

        return getResult(settingResponse);
    }

    /**
     * Copies just the two flags, DelayedSignatureEnabled and FiscalizationRequired, into local
     * Settings. The rows built by general and fiscal read them on their next build.
     */
    private void save(Context context, RemoteSettings remoteSettings) {

        Settings s = new Settings(context);

        s.setUp(Settings.Key.DelayedSignatureEnabled, remoteSettings.DelayedSignatureEnabled);
        s.setUp(Settings.Key.FiscalizationRequired, remoteSettings.FiscalizationRequired);

    }


    /**
     * Leaves name and desc at their defaults. The five-argument overload below is used for rows
     * that need them.
     */
    private Setting createItem(String title, boolean checked, SettingType type) {
        Setting s = new Setting();
        s.title = title;
        s.checked = checked;
        s.type = type;
        return s;
    }

    private Setting createItem(String title, String name, String desc, boolean checked, SettingType type) {
        Setting s = new Setting();
        s.title = title;
        s.name = name;
        s.desc = desc;
        s.checked = checked;
        s.type = type;
        return s;
    }

    /**
     * This check is stricter than the one in applicationFeatures: any result other than
     * network_is_available returns at once, carrying that result.
     */
    public ResponseBase insuranceProducts(String deviceHash) {
        APIResult network = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(network)) {
            return new ResponseBase().Result(network);
        }

        Settings s = new Settings(context);

        SettingRequest settingRequest = new SettingRequest(s.getMerchantId(), s.getDeviceId(), deviceHash);


        // JsonConnector receives the request object itself rather than a string, and its result is
        // cast to InsuranceProductsResponse.
        InsuranceProductsResponse response = (InsuranceProductsResponse) JsonConnector.execute(context, RequestHelper.INSURANCE_PRODUCTS_URL(context), settingRequest, InsuranceProductsResponse.class);

        return getResult(response);
    }
}
