/*
 * Supplies defaults and decisions that are read from Android resources, fixed in code, or chosen
 * by the app's package name. Reader selection takes two steps: getReaderTypes parses the permitted
 * readers, and getReaderType accepts the configured default only if it is among them. doPrinting
 * combines a Def, stored Settings, the launching intent and resource flags to decide whether
 * printing should happen. Def.defaults calls getReaderType and doOptionDefault.
 */
package ru.drarelor.merchant.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.StringTokenizer;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.Requirement;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;

public class DefaultValue {

    public static ReaderType[] getReaderTypes(Context context) {

        // The resource is either the literal all, meaning every ReaderType constant, or reader
        // numbers separated by commas only. For example, "1,3" yields readers 1 and 3 in that
        // order. In "1, 3" the token " 3" fails to parse and is logged and skipped. An empty
        // string yields an empty array, and duplicates are kept.
        String config = context.getString(R.string.settings_available_readers);
        ReaderType[] types;
        if ("all".equals(config)) {
            types = ReaderType.values();
        } else {
            StringTokenizer st = new StringTokenizer(config, ",");
            ArrayList<ReaderType> list = new ArrayList<ReaderType>();
            while (st.hasMoreTokens()) {
                try {
                    int readerNum = Integer.parseInt(st.nextToken());
                    ReaderType reader = ReaderType.valueOf(readerNum);
                    // Numbers that ReaderType.valueOf maps to null are dropped without a log
                    // entry, unlike malformed tokens.
                    if (reader != null) {
                        list.add(reader);
                    }
                } catch (NumberFormatException e) {
                    Logger.log("invalid number in 'available_readers' " + e.getMessage());
                }
            }
            types = list.toArray(new ReaderType[list.size()]);
        }

        return types;
    }

    public static int getReaderType(Context context) {

        // -1 in the resource means no default. Otherwise the reader's value() is returned only if
        // the number maps to a reader and that reader is in getReaderTypes. For example, default 2
        // with the list "1,3" gives -1.
        int readerNum = context.getResources().getInteger(R.integer.settings_default_reader);
        if (readerNum != -1) {
            ReaderType reader = ReaderType.valueOf(readerNum);
            if (reader != null) {
                ReaderType[] readers = getReaderTypes(context);
                for (ReaderType r : readers) {
                    if (r == reader) {
                        return reader.value();
                    }
                }
                return -1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public static boolean isEcrEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.settings_ecr_enable);
    }

    /**
     * Ignores the context and returns the value of REGISTERED_UNDEFINED, the same status
     * Def.defaults sets.
     */
    public static Integer getOFDRegStatus(Context context) {
        return OFDStatus.REGISTERED_UNDEFINED.getValue();
    }

    public static boolean doPrinting(Activity context, Def def) {

        Logger.log("doPrinting " + def);

        boolean result;
        Settings settings = new Settings(context);

        // For the API3 entry point or one hard-coded package, the decision uses only the Def;
        // otherwise it uses stored settings, the intent and resources.
        if (def.entryPoint == EntryPoint.API3 || context.getPackageName().equals("ru.svyazbank.mpos")) {

            // Needs fiscalization requested (Do, or required Enabled) plus either a payment type
            // whose fiscalization is not Unavailable or a REGISTERED OFD status. For example, Do
            // with cash, appFiscalizationCash Unavailable and REGISTERED_UNDEFINED gives false,
            // and the same with REGISTERED gives true.
            result =
                    (def.fiscalization == DoOption.Do || def.fiscalizationRequired == EnableStatus.Enabled) &&
                            ((def.paymentType == PaymentType.card && def.appFiscalizationCard != Requirement.Unavailable) ||
                                    (def.paymentType == PaymentType.cash && def.appFiscalizationCash != Requirement.Unavailable) ||
                                    def.ofdRegistrationStatus == OFDStatus.REGISTERED);
        } else {
            // If fiscalization is required, or the stored OFD status is REGISTERED, the result is
            // true without further checks.
            if (def.fiscalizationRequired != EnableStatus.Enabled) {

                boolean regViaOFD = OFDStatus.REGISTERED == settings.getOFDRegStatus();

                Logger.log("doPrinting.regViaOFD = " + regViaOFD);

                if (!regViaOFD) {

                    // The payment type comes from the intent extra rather than def.paymentType,
                    // and a missing extra gives null and so false.
                    PaymentType paymentType = (PaymentType) context
                            .getIntent().getSerializableExtra(Extras.paymentType);


                    Logger.log("doPrinting.isEcrEnabled = " + isEcrEnabled(context));
                    Logger.log("doPrinting.paymentType = " + context.getIntent().getSerializableExtra(Extras.paymentType));
                    Logger.log("doPrinting.paymentType = " + paymentType);
                    Logger.log("doPrinting.settings.isFprintConfigured() = " + settings.isFprintConfigured());
                    Logger.log("doPrinting.isEcrWithCashRequired = " + isEcrWithCashRequired(context));
                    Logger.log("doPrinting.isEcrWithCardRequired = " + isEcrWithCardRequired(context));
                    Logger.log("doPrinting.return " + (isEcrEnabled(context) &&
                    (paymentType != null) &&
                    (settings.isFprintConfigured() ||
                            (paymentType.equals(PaymentType.cash) && isEcrWithCashRequired(context)) ||
                            (paymentType.equals(PaymentType.card) && isEcrWithCardRequired(context)))));

                    // Needs the ECR flag on, a payment type present, and either
                    // settings.isFprintConfigured() or the resource that requires ECR for this
                    // payment type. For example, cash with an unconfigured printer and
                    // cash-require true gives true.
                    result = isEcrEnabled(context) && (paymentType != null) &&
                            (settings.isFprintConfigured() ||
                                    (paymentType.equals(PaymentType.cash) && isEcrWithCashRequired(context)) ||
                                    (paymentType.equals(PaymentType.card) && isEcrWithCardRequired(context)));
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    public static DoOption doOptionDefault(Context context) {
        // Only this package defaults fiscalization to DoNot.
        if (context.getPackageName().equals("ru.drarelor.merchant.mpos1c")) {
            return DoOption.DoNot;
        } else {
            return DoOption.Do;
        }
    }

    public static boolean isEcrWithCardRequired(Context context) {
        return context.getResources().getBoolean(R.bool.settings_ecr_card_require);
    }

    public static boolean isEcrWithCashRequired(Context context) {
        return context.getResources().getBoolean(R.bool.settings_ecr_cash_require);
    }

    public static boolean isCashAvailable(Context context) {
        return context.getResources().getBoolean(R.bool.cash_available);
    }

    public static boolean isCashPayment() {
        return false;
    }

    public static int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isLockScreen() {
        return true;
    }

    public static boolean isPrintTerminalReceipt() {
        return true;
    }

    public static int getValueAddedTaxRate(Context context) {
        // These three packages get 18 and all others get -1, which stands in place of a rate.
        if ("ru.sbrf.mpos".equals(context.getPackageName()) ||
                "ru.drarelor.ecommerce".equals(context.getPackageName()) ||
                "ru.drarelor.merchant".equals(context.getPackageName()))
            return 18;
        else {
            return -1;
        }
    }

    public static boolean isErrorCorrectionInApp(Context context) {
        return context.getResources().getBoolean(R.bool.error_correction_in_app);
    }

}
