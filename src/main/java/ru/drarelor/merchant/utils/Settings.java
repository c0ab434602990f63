/*
 * Keeps the merchant app's persistent settings in one private SharedPreferences file named after
 * the app package, using each Key constant's name as the stored key. Typed getters supply
 * fallbacks, many from DefaultValue, when a key is absent, and the setUp overloads write single
 * values with apply(). Printer and reader state is split: the dpp250 address, battery data and
 * counters are stored here, while fprint/ECR and WisePad configuration is queried and forgotten
 * through DeviceSettings. Capability checks such as canPrint combine both sources, and clear()
 * wipes everything in this file, counters and hashes included.
 */
package ru.drarelor.merchant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import ru.drarelor.lib.print.IPrinterManager;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.common.logger.Logger;

public class Settings {

    /**
     * Reads false until setEmvSwipeConfigure has stored a value.
     */
    public boolean isEmvSwipeConfigure() {
        return this.preferences.getBoolean(Key.bbposEmvSwipeConfigure.name(), false);
    }


    public void setEmvSwipeConfigure(boolean value) {
        this.preferences.edit().putBoolean(Key.bbposEmvSwipeConfigure.name(), value).apply();
    }

    /**
     * A missing address and an empty one both count as having no duplicate address.
     */
    public boolean hasDuplicateEmail() {
        String email = getDuplicateEmail();
        return email != null && email.length() > 0;
    }

    public void setDuplicateEmail(String email) {
        this.preferences.edit().putString(Key.duplicate_email.name(), email).apply();
    }

    public String getDuplicateEmail() {
        return this.preferences.getString(Key.duplicate_email.name(), null);
    }

    /**
     * Concatenating with "" turns a null argument into the text "null", so the key is still
     * written and isExistsAutoConfig becomes true; getAutoConfig turns that text back into null.
     */
    public void saveAutoConfig(String auto_config) {
        setUp(Key.auto_config, auto_config + "");
        Logger.log("save auto_config " + auto_config);
    }

    /**
     * Throws only when the key was never written or was cleared; a stored "null" from
     * saveAutoConfig(null) returns null instead, so callers can tell "never configured" from
     * "configured with no id".
     */
    public String getAutoConfig() throws Exception {
        if (!isExistsAutoConfig()) throw  new Exception("Config not found");
        String config = this.preferences.getString(Key.auto_config.name(), null);
        if ("null".equals(config)) config = null;
        return config;
    }

    public boolean isExistsAutoConfig() {
        return this.preferences.contains(Key.auto_config.name());
    }

    /**
     * The preference file is named after the app package, so every Settings instance created in
     * the same app reads and writes the same stored values.
     */
    public Settings(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private Settings() {
    }

    /**
     * Constant names are persisted as keys, so renaming a constant orphans its stored value. Hash
     * is the legacy key that is read only while it is still present; see getEncryptHash.
     */
    public enum Key {
        Id,
        CheckPin,
        Company,
        CompanyAddress,
        INN,
        Phone,
        MerchantId,
        @Deprecated Hash,
        encryptedHash,
        tId,
        mId,
        time,
        IsLoadConfig,
        readerVersion,
        readerType,
        cash_payment,
        TypeFace,
        transactionNumber,
        use_cash_register,
        receiptNumber,
        valueAddedTaxRate,
        screenOrientation,
        lock_screen,
        emergencyReceiptNumber,
        OfdRegStatus,
        OfdKkmId,
        DelayedSignatureEnabled,
        FiscalizationRequired,
        appMode,
        batteryLevelUpdateDate,
        batteryLevel,
        print_terminal_receipt,
        dpp250Address,
        bbposWisePadAddress,
        bbposEmvSwipeConfigure,
        duplicate_email,
        duplicate_receipt_email,
        auto_config, //здесь хранится идентификатор автоматической конфигурации устройства
    }

    private Context context;
    private SharedPreferences preferences;

    public void clear() {
        this.preferences.edit().clear().apply();
    }

    /**
     * Reads the text saved by setAppMode; what a missing value (null) maps to is decided by
     * AppMode.fromString.
     */
    public AppMode getAppMode() {
        return AppMode.fromString(getString(Key.appMode));
    }

    public void setAppMode(AppMode mode) {
        Logger.log("setAppMode " + mode.toString());
        setUp(Key.appMode, mode.toString());
    }

    /**
     * Falls back to DefaultValue's orientation until setScreenOrientation stores one.
     */
    public int getRequestedOrientation() {
        return this.preferences.getInt(Key.screenOrientation.name(), DefaultValue.getScreenOrientation());
    }

    public void setScreenOrientation(int screenOrientation) {
        setUp(Key.screenOrientation, screenOrientation);
    }

    /**
     * True only when the stored readerVersion equals the given version exactly; a null argument or
     * a never-stored version gives false.
     */
    public boolean isTestedMagPay(String currentVersion) {
        return (currentVersion != null && currentVersion.equals(getString(Key.readerVersion)));
    }

    public void setTestedMagPay(String currentVersion) {
        this.preferences.edit().putString(Key.readerVersion.name(), currentVersion).apply();
    }

    public String getDeviceId() {
        return getString(Key.Id);
    }

    public String getMerchantId() {
        return getString(Key.MerchantId);
    }

    public String getCompany() {
        return getString(Key.Company);
    }

    public String getCompanyAddress() {
        return getString(Key.CompanyAddress);
    }

    public String getPhone() {
        return getString(Key.Phone);
    }

    public String getINN() {
        return getString(Key.INN);
    }

    public String getTypeFace() {
        return getString(Key.TypeFace);
    }

    /**
     * The stored int is turned into an OFDStatus, with the context-dependent default used until a
     * status is saved.
     */
    public OFDStatus getOFDRegStatus() {
        return OFDStatus.fromInt(getInt(Key.OfdRegStatus, DefaultValue.getOFDRegStatus(this.context)));
    }

    /**
     * Only positive ids count. The default 0 and negative values give null, while 1234 gives
     * "1234".
     */
    public String getOfdKkmId() {
        int kkm = getInt(Key.OfdKkmId, 0);
        return kkm > 0 ? String.valueOf(kkm) : null;

    }

    public int getReaderType() {
        return this.preferences.getInt(Key.readerType.name(), DefaultValue.getReaderType(this.context));
    }

    /**
     * Clears the reader configuration kept by DeviceSettings and the battery data stored here, so
     * afterwards getBatteryLevel returns -1 and getBatteryLevelUpdateDate returns null.
     * Key.toString() equals name() because the enum does not override it.
     */
    public void forgotBBposWisePad() {
        DeviceSettings.forgotReaderConfiguration(this.context);
        this.preferences.edit().remove(Key.batteryLevel.toString()).apply();
        this.preferences.edit().remove(Key.batteryLevelUpdateDate.toString()).apply();
    }

    /**
     * Проверяет наличие настроек WISEPAD
     */
    public boolean isWisePadConfigured() {
        return DeviceSettings.isDeviceConfigured(this.context, DeviceModel.WISEPAD);
    }

    public void setReaderType(int type) {
        setUp(Key.readerType, type);
    }

    /**
     * -1 means no level has been recorded yet.
     */
    public int getBatteryLevel() {
        return getInt(Key.batteryLevel, -1);
    }

    /**
     * Stores the current time in milliseconds with the level, so getBatteryLevelUpdateDate reports
     * when this reading was taken.
     */
    public void setBatteryLevel(int value) {
        setUp(Key.batteryLevel, value);
        setUp(Key.batteryLevelUpdateDate, new Date().getTime());
    }

    public Date getBatteryLevelUpdateDate() {
        long dateTime = getLong(Key.batteryLevelUpdateDate, 0);
        return dateTime > 0 ? new Date(dateTime) : null;
    }

    /**
     * Cash needs both the DefaultValue check for this context and the stored cash_payment switch;
     * either one being false disables it.
     */
    public boolean isCashAvailable(){
        return DefaultValue.isCashAvailable(context) && this.preferences.getBoolean(Key.cash_payment.name(), DefaultValue.isCashPayment());
    }

    public boolean isLockScreen(){
        return this.preferences.getBoolean(Key.lock_screen.name(), DefaultValue.isLockScreen());
    }

    public boolean isPrintTerminalReceipt() {
        return this.preferences.getBoolean(Key.print_terminal_receipt.name(), DefaultValue.isPrintTerminalReceipt());
    }

    /**
     * Printing works either through a configured fprint device while ECR use is enabled, or
     * through a saved dpp250 address on its own.
     */
    public boolean canPrint() {
        return (DefaultValue.isEcrEnabled(this.context)
                && isFprintConfigured()) || isDpp250Configured();
    }

    /**
     * Refunds never print a terminal receipt, even when printing is otherwise possible.
     */
    public boolean canPrintTerminalReceipt(boolean isRefund){
        return canPrint() && isPrintTerminalReceipt() && !isRefund;
    }

    /**
     * The counter starts at 1 when nothing has been stored.
     */
    public int getTransactionNumberInt() {
        return this.preferences.getInt(Key.transactionNumber.name(), 1);
    }

    public int getReceiptNumber() {
        return this.preferences.getInt(Key.receiptNumber.name(), 1);
    }

    /**
     * Writes current+1 and then reads it back; apply() updates the in-memory values at once, so
     * the read sees the new number. Example: a stored 5 gives 6, and with nothing stored the
     * default 1 makes the first call return 2.
     */
    public int incReceiptNumber() {
        setUp(Key.receiptNumber, 1+this.getReceiptNumber());
        return this.preferences.getInt(Key.receiptNumber.name(), 1+this.getReceiptNumber());
    }

    public int getEmergencyReceiptNumber() {
        return this.preferences.getInt(Key.emergencyReceiptNumber.name(), 0);
    }

    /**
     * Works like incReceiptNumber, but the default is 0, so the first call returns 1.
     */
    public int incEmergencyReceiptNumber() {
        setUp(Key.emergencyReceiptNumber, 1+this.getEmergencyReceiptNumber());
        return this.preferences.getInt(Key.emergencyReceiptNumber.name(), 1+this.getEmergencyReceiptNumber());
    }

    /**
     * Derives the number from the current time in seconds rather than from the stored counter;
     * masking with 0x7FFFFFFF keeps only the low 31 bits, so the int is never negative.
     */
    public int uniqEmergencyReceiptNumber() {
        long unixtime = System.currentTimeMillis() / 1000L;
        return (int) (0x7FFFFFFF & unixtime);
    }

    public Integer getValueAddedTaxRate() {
        return this.preferences.getInt(Key.valueAddedTaxRate.name(), DefaultValue.getValueAddedTaxRate(this.context));
    }

    public boolean isSetupPin() {
        return this.preferences.getBoolean(Key.CheckPin.name(), false);
    }

    /**
     * Prefers the legacy Hash value while that key exists. Once setEncryptedHash has run, the
     * legacy key is gone and encryptedHash is read.
     */
    public String getEncryptHash() {
        return this.containsOldHash() ? this.getString(Key.Hash) : this.getString(Key.encryptedHash);
    }

    /**
     * Removing the legacy key first makes getEncryptHash switch to the new key from then on; each
     * change goes through its own apply().
     */
    public void setEncryptedHash(String value) {
        this.preferences.edit().remove(Key.Hash.name()).apply();
        this.setUp(Key.encryptedHash, value);
    }

    public boolean containsOldHash() {
        return this.preferences.contains(Key.Hash.name());
    }

    public boolean isDelayedSignatureEnabled() {
        return getBool(Key.DelayedSignatureEnabled);
    }

    public boolean isFiscalizationRequired() {
        return getBool(Key.FiscalizationRequired);
    }

    public boolean isFprintConfigured() {
        return DeviceSettings.isDeviceConfigured(this.context);
    }

    /**
     * Three steps run in order. The app's printer manager for the stored class clears its own
     * settings, the app then drops its Bluetooth device, and DeviceSettings finally forgets the
     * stored ECR configuration. The activity's Application must implement IApp, or the cast throws
     * ClassCastException.
     */
    public void forgotFPrint(Activity activity) {
        IApp app = (IApp) activity.getApplication();
        IPrinterManager printerManager = app.getBluetoothDevice(getPrinterManagerClass(), null, activity);
        printerManager.clearSettings();
        // удаляем устройство из контекста
        app.removeBluetoothDevice();
        // удаляем настроечные параметры принтера из SharePreferences
        DeviceSettings.forgotEcrConfiguration(this.context);
    }

    /**
     * The fiscalization type follows the id of the printer model stored by DeviceSettings.
     */
    public FiscalizationType getFiscalizationType() {
        DeviceModel model = DeviceSettings.Prt.getModel(this.context);

        return FiscalizationType.fromString(model.getId());
    }

    public String getPrinterManagerClass() {
        return DeviceSettings.Prt.getClassName(this.context);
    }

    /**
     * A missing address and an empty one both mean not configured; forgotDpp250 removes the key to
     * reach that state.
     */
    public boolean isDpp250Configured() {
        String address = getDpp250();
        return address != null && address.length() > 0;
    }

    public void forgotDpp250() {
        this.preferences.edit().remove(Key.dpp250Address.name()).apply();
    }

    public void saveDpp250(String address) {
        this.preferences.edit().putString(Key.dpp250Address.name(), address).apply();
    }

    public String getDpp250() {
        return this.preferences.getString(Key.dpp250Address.name(), null);
    }

    /**
     * Each setUp overload commits one key through its own editor with apply(), which updates
     * memory immediately and writes to disk in the background.
     */
    public void setUp(Key key, boolean value){
        this.preferences.edit().putBoolean(key.name(), value).apply();
    }

    public void setUp(Key key, int value){
        this.preferences.edit().putInt(key.name(), value).apply();
    }

    public void setUp(Key key, Long value){
        this.preferences.edit().putLong(key.name(), value).apply();
    }

    public void setUp(Key key, String value){
        this.preferences.edit().putString(key.name(), value).apply();
    }

    /**
     * Takes a raw key string, for settings that are not in the Key enum.
     */
    public void setUp(String key, boolean value){
        this.preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The Integer default is unboxed, so passing null throws NullPointerException.
     */
    public int getInt(Key key, Integer defaultValue){
        return this.preferences.getInt(key.name(), defaultValue);
    }

    public long getLong(Key key, long defaultValue){
        return this.preferences.getLong(key.name(), defaultValue);
    }

    public int getInt(Key key){
        return getInt(key, 0);
    }

    public String getString(Key key){
        return this.preferences.getString(key.name(), null);
    }

    /**
     * Both the key and the fallback come from the SettingType rather than from Key.
     */
    public boolean getBool(SettingType type){
        return this.preferences.getBoolean(type.getType(), type.getDefaultValue());
    }
    /**
     * A missing flag reads as false.
     */
    public Boolean getBool(Key key){
        return this.preferences.getBoolean(key.name(), false);
    }
}
