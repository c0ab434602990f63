/*
 * Reacts to the result of reader initialisation. When msg.what is 1, the reader was found: the
 * screen switches to connecting, and start is called two seconds later. Any other value marks the
 * reader as not found, and "stop" is sent to the service after half a second. The header box is
 * refreshed in both cases.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.common.logger.Logger;

public class InitReaderHandler extends Handler {
    private final ICRBase icrBase;

    public InitReaderHandler(ICRBase icrBase) {
        this.icrBase = icrBase;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // The post goes to the screen's handler, not this one, so start runs on that handler
            // 2000 ms after this message.
            icrBase.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.log("sendMessageToService start after InitReaderHandler ");
                    icrBase.start();
                }
            }, 2000);

            // The state is set at once while start is still pending, so the header refresh below
            // already shows connecting.
            icrBase.changeCurrentState(CardReaderActivityState.connectingToReader);
        } else {
            icrBase.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    icrBase.sendMessageToService("stop", "stop");
                }
            }, 500);
            // The not-found state is set before the delayed stop message goes out 500 ms later.
            icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
        }
        icrBase.updateHeaderBox();
    }
}
