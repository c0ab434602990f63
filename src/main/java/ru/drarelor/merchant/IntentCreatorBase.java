/*
 * Holds shared implementations of some screen lookups for the application's screen and service
 * mappings. Reader-dependent lookups read the stored reader type and choose a class from it.
 * Build-specific reader classes come from the abstract hooks at the end, so each build provides
 * only those.
 */
package ru.drarelor.merchant;

import android.content.Context;

import ru.drd50.lib.CardReaderService;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.pages.reader.ConfigEmvSwipeReaderActivity;
import ru.drarelor.merchant.view.pages.reader.ConfigReaderActivity;
import ru.drarelor.merchant.view.pages.secure.PinActivity;
import ru.drarelor.merchant.view.pages.secure.SetupPinActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsActivity;

public abstract class IntentCreatorBase {

    public Class getPinActivity(Context ctx) {
        return PinActivity.class;
    }
    public Class getSetupPin() {
        return SetupPinActivity.class;
    }
    public Class getCardReaderService(Context ctx) {
        Settings settings = new Settings(ctx);
        // ReaderType.valueOf throws IllegalArgumentException if the stored string is not an exact
        // constant name, and NullPointerException if it is null.
        ReaderType type = ReaderType.valueOf(settings.getReaderType());
        Logger.log("getCardReaderService " + type);

        if (ReaderType.Datex_drd50.equals(type)) {
            return CardReaderService.class;
        } else if (ReaderType.BBpos_EmvSwipe.equals(type)) {
            return getBBPosEmvSwipe();
        } else if (ReaderType.BBpos_WisePad.equals(type)) {
            return getWisePad();
        }
        // Any other reader type gives null, so callers must check before using the result to start
        // a service.
        return null;
    }

    /**
     * Only Datex_drd50 and BBpos_EmvSwipe have a config service. BBpos_WisePad and any other type
     * give null.
     */
    public Class getConfigReaderService(Context ctx) {
        Settings settings = new Settings(ctx);
        ReaderType type = ReaderType.valueOf(settings.getReaderType());
        Logger.log("getConfigReader " + type);
        if (ReaderType.Datex_drd50.equals(type)) {
            return getDpp50ConfigService();
        } else if (ReaderType.BBpos_EmvSwipe.equals(type)) {
            return getBBPosEmvSwipeConfigService();
        }
        return null;
    }

    /**
     * Follows the same choice as getConfigReaderService but returns the activity instead, and
     * gives null for the same types.
     */
    public Class getConfigReader(Context ctx) {
        Settings settings = new Settings(ctx);
        ReaderType type = ReaderType.valueOf(settings.getReaderType());
        Logger.log("getConfigReader " + type);
        if (ReaderType.Datex_drd50.equals(type)) {
            return ConfigReaderActivity.class;
        } else if (ReaderType.BBpos_EmvSwipe.equals(type)) {
            return ConfigEmvSwipeReaderActivity.class;
        }
        return null;
    }

    public Class getSettings() {
        return SettingsActivity.class;
    }

    /**
     * Hooks that each build implements to supply its own reader service classes.
     */
    protected abstract Class getDpp50ConfigService();
    protected abstract Class getBBPosEmvSwipe();
    protected abstract Class getWisePad();
    protected abstract Class getBBPosEmvSwipeConfigService();
}
