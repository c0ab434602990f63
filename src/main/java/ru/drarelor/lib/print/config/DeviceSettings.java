/*
 * Stores and reads the paired printer and card reader in the app's private SharedPreferences file,
 * which is named after the package, with separate model, address and name keys for each kind.
 * saveDeviceSettings picks the key set through DeviceModel.isPrinter, isDeviceConfigured checks
 * that address and model are present and non-empty, and the forgot methods remove them again.
 * Per-model status text is saved under a key built from the status key plus the model name and
 * passes through StringUtils.translateStatus on reading. A saved model id also resolves to a
 * manager class name through a fixed table.
 */
package ru.drarelor.lib.print.config;

import android.content.Context;
import android.content.SharedPreferences;

import ru.drarelor.lib.print.R;
import ru.drarelor.lib.print.utils.StringUtils;
import ru.drarelor.merchant.common.logger.Logger;

public class DeviceSettings {

    /**
     * Lookup table for getPrinterManagerClassById, searched by each entry's id; it holds one entry
     * per DeviceModel constant.
     */
    private static final Printer[] devices = new Printer[]{
            new Printer(DeviceModel.ATOL),
            new Printer(DeviceModel.SHTRIH),
            new Printer(DeviceModel.DPP250),
            new Printer(DeviceModel.WISEPAD)
    };

    /**
     * Writes to the same preferences file that getPrefs opens; apply updates the in-memory values
     * at once and writes to disk in the background.
     */
    public static void saveBattery(Context context, int batteryLevel) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putInt("batteryLevel", batteryLevel).apply();
    }

    /**
     * Linear scan of devices that returns the first entry whose id equals model.getId(), or null
     * when none matches; a null model fails at model.getId().
     */
    public static String getPrinterManagerClassById(DeviceModel model) {
        Logger.log("getPrinterManagerClassById " + model);
        for (final Printer p : devices){
            Logger.log("printer " + p);
            if (model.getId().equals(p.id)){
                Logger.log("got printerManagerClass " + p.printerManagerClass + " for " + p.id);
                return p.printerManagerClass;
            }
        }
        Logger.log("not found class for model " + model);
        return null;
    }

    /**
     * Keys for the paired printer; the model key holds a DeviceModel id such as "atol".
     */
    public static class Prt {
        public static final String PREFERENCES_MODEL = "fprintModel";
        public static final String PREFERENCES_ADDRESS = "fprintAddress";
        public static final String PREFERENCES_NAME = "fprintName";
        public static final String PREFERENCES_STATUS = "fprintStatus";

        public static String getName(Context c){
            return getPrefs(c).getString(PREFERENCES_NAME, "");
        }
        public static String getAddress(Context c){
            return getPrefs(c).getString(PREFERENCES_ADDRESS, "");
        }
        /**
         * Null when no model is saved or when the saved id is not one of the known ids.
         */
        public static DeviceModel getModel(Context c){
            return DeviceModel.fromId(getPrefs(c).getString(PREFERENCES_MODEL, null));
        }
        public static String getClassName(Context c){
            DeviceModel model = getModel(c);
            if (model != null){
                return getPrinterManagerClassById(model);
            }
            return null;
        }
    }
    /**
     * Keys for the paired card reader, which are written only for a model that is not a printer.
     */
    public static class Rdr {
        public static final String PREFERENCES_MODEL = "readerModel";
        public static final String PREFERENCES_ADDRESS = "readerAddress";
        public static final String PREFERENCES_NAME = "readerName";
        public static final String PREFERENCES_STATUS = "fprintStatus";

        public static String getName(Context c){
            return getPrefs(c).getString(PREFERENCES_NAME, "");
        }
        public static String getAddress(Context c){
            return getPrefs(c).getString(PREFERENCES_ADDRESS, "");
        }
        public static DeviceModel getModel(Context c){
            return DeviceModel.fromId(getPrefs(c).getString(PREFERENCES_MODEL, null));
        }
        /**
         * Resolves through the same class table that printers use.
         */
        public static String getClassName(Context c){
            DeviceModel model = getModel(c);
            if (model != null){
                return getPrinterManagerClassById(model);
            }
            return null;
        }
    }

    private static SharedPreferences getPrefs(Context c){
        return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * With no model given, the printer keys are checked, and any saved printer model passes.
     */
    public static boolean isDeviceConfigured(Context c) {
        return isDeviceConfigured(c, null);
    }

    /**
     * Reader keys are used only for a non-printer model; a null model or a printer uses the
     * printer keys. Example: WISEPAD with readerAddress "X" and readerModel "wisepad" saved gives
     * true, but with readerModel "atol" it gives false.
     */
    public static boolean isDeviceConfigured(Context c, DeviceModel deviceModel){
        Logger.log("isDeviceConfigured " + deviceModel);
        final SharedPreferences settings = getPrefs(c);
        boolean result = settings != null;
        Logger.log("deviceModel != null && !deviceModel.isPrinter() "
                + (deviceModel != null && !deviceModel.isPrinter()));
        final String preferencesAddress;
        final String preferencesModel;

        if (deviceModel != null && !deviceModel.isPrinter()){
            preferencesAddress = DeviceSettings.Rdr.PREFERENCES_ADDRESS;
            preferencesModel = DeviceSettings.Rdr.PREFERENCES_MODEL;
        }else{
            preferencesAddress = DeviceSettings.Prt.PREFERENCES_ADDRESS;
            preferencesModel = DeviceSettings.Prt.PREFERENCES_MODEL;
        }
        // Both keys must exist, and the block below then also requires each to hold a non-empty
        // string.
        result = result && settings.contains(preferencesAddress);
        result = result && settings.contains(preferencesModel);

        if (result){
            final String savedAddress = settings.getString(preferencesAddress, "");
            final String savedModel = settings.getString(preferencesModel, "");
            result = savedAddress.length() > 0 && savedModel.length() > 0;
            // The saved id is compared ignoring case here, unlike in DeviceModel.fromId.
            if (deviceModel != null && deviceModel.getId().length() > 0){
                result = result && deviceModel.getId().equalsIgnoreCase(savedModel);
            }
        }
        return result;
    }

    /**
     * Clears the printer keys. Because apply updates memory at once, the isDeviceConfigured call
     * in the log line already sees them removed.
     */
    public static void forgotEcrConfiguration(Context c){
        final SharedPreferences settings = getPrefs(c);
        final SharedPreferences.Editor ed = settings.edit();
        ed.remove(DeviceSettings.Prt.PREFERENCES_MODEL);
        ed.remove(DeviceSettings.Prt.PREFERENCES_ADDRESS);
        ed.remove(DeviceSettings.Prt.PREFERENCES_NAME);
        ed.remove(DeviceSettings.Prt.PREFERENCES_STATUS);
        ed.apply();
        Logger.log("forgotten: " + !isDeviceConfigured(c));
    }

    /**
     * paired must not be null; a null context makes the whole call a no-op. The device name is
     * written to the NAME key.
     */
    public static void saveDeviceSettings(Context c, DeviceModel paired, String address, String name) {
        // paired is dereferenced below even when c is null only for logging, so it must not be
        // null once a context is given.
        Logger.log("DeviceSettings - saveDeviceSettings " + paired + ";" + address + ";" + name);
        if (c != null) {
            final SharedPreferences settings = getPrefs(c);
            final SharedPreferences.Editor ed = settings.edit();

            // This choice decides which key set is written, so pairing WISEPAD leaves the printer
            // keys untouched, and the other way round.
            if (paired.isPrinter()) {
                ed.putString(DeviceSettings.Prt.PREFERENCES_MODEL, paired.getId());
                ed.putString(DeviceSettings.Prt.PREFERENCES_ADDRESS, address);
                ed.putString(DeviceSettings.Prt.PREFERENCES_NAME, name);
            }else {
                ed.putString(DeviceSettings.Rdr.PREFERENCES_MODEL, paired.getId());
                ed.putString(DeviceSettings.Rdr.PREFERENCES_ADDRESS, address);
                ed.putString(DeviceSettings.Rdr.PREFERENCES_NAME, name);
            }
            ed.apply();
            Logger.log("model: " + paired + "\nname: " + name + "\naddress: " + address);
        }
    }

    public static void saveDeviceStatus(Context c, DeviceModel paired, String status) {
        Logger.log("DeviceSettings - saveDeviceSettings");
        if (c != null) {
            final SharedPreferences settings = getPrefs(c);
            final SharedPreferences.Editor ed = settings.edit();
            // The status key is the shared status constant plus the enum name; for example WISEPAD
            // gives "fprintStatusWISEPAD", so each model keeps its own status.
            switch (paired){
                case WISEPAD:
                    ed.putString(Rdr.PREFERENCES_STATUS + paired, status);
                    break;
                default:
                    ed.putString(Prt.PREFERENCES_STATUS + paired, status);
                    break;
            }
            ed.apply();
            Logger.log("model: " + paired + "\nstatus: " + status);
        }
    }

    /**
     * paired must not be null, because switching on a null enum throws. When no status is saved,
     * the model's setup success string is used instead, and either way the text passes through
     * StringUtils.translateStatus.
     */
    public static String getDeviceStatus(Context c, DeviceModel paired) {
        Logger.log("DeviceSettings - getDeviceStatus " + paired);
        // A null context yields the placeholder " - " without touching preferences.
        if (c == null) {
            return " - ";
        }
        final SharedPreferences settings = getPrefs(c);
        final String status;
        switch (paired){
            case WISEPAD:
                status = StringUtils.translateStatus(settings.getString(Rdr.PREFERENCES_STATUS + paired,
                        c.getString(paired.getSuccessMessageResId()) ), c);
                break;
            default:
                status = StringUtils.translateStatus(settings.getString(Prt.PREFERENCES_STATUS + paired,
                        c.getString(paired.getSuccessMessageResId())), c);
                break;
        }
        return status;
    }

    /**
     * Removes the reader keys, then logs whether the WISEPAD reader now reads as not configured.
     */
    public static void forgotReaderConfiguration(Context c){

        final SharedPreferences settings = getPrefs(c);
        final SharedPreferences.Editor ed = settings.edit();
        ed.remove(DeviceSettings.Rdr.PREFERENCES_MODEL);
        ed.remove(DeviceSettings.Rdr.PREFERENCES_ADDRESS);
        ed.remove(DeviceSettings.Rdr.PREFERENCES_NAME);
        ed.remove(DeviceSettings.Rdr.PREFERENCES_STATUS);
        ed.apply();
        Logger.log("forgotten: " + !isDeviceConfigured(c, DeviceModel.WISEPAD));
    }

    /**
     * Compares the given string to each model id with equals called on the constant side, so a
     * null or unmatched model falls through to the unknown-device message.
     */
    public static String getPairingMessage(Context context, String model){
        return DeviceModel.ATOL.getId().equals(model) ? context.getString(R.string.pairing_atol)
                : DeviceModel.SHTRIH.getId().equals(model) ? context.getString(R.string.pairing_shtih)
                : DeviceModel.DPP250.getId().equals(model) ? context.getString(R.string.pairing_dpp250)
                : DeviceModel.WISEPAD.getId().equals(model) ? context.getString(R.string.pairing_wisepad)
                : context.getString(R.string.pairing_unknown);
    }
}
