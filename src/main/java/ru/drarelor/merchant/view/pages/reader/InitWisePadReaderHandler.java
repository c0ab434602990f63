/*
 * Handles every message the same way and ignores its content. If the settings say the WisePad is
 * configured, the screen moves to connecting; otherwise the reader configuration page opens. The
 * header box is refreshed either way.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.ViewLocator;

/**
 * Reacts to the result of reader initialisation for the WisePad reader.
 */
public class InitWisePadReaderHandler extends Handler {
    private final ICRBase icrBase;
    private final Activity activity;

    public InitWisePadReaderHandler(Activity activity, ICRBase icrBase) {
        this.icrBase = icrBase;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (icrBase.getSettings().isWisePadConfigured()) {
            icrBase.changeCurrentState(CardReaderActivityState.connectingToReader);
        } else {
            ViewLocator.goToConfigReader(activity);
        }
        icrBase.updateHeaderBox();
    }
}
