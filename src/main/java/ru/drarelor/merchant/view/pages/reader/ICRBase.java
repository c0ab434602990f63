/*
 * Defines the callbacks that the reader handlers in this package call on the card-reader screen.
 * These cover screen state and header updates, loaders, stopping or restarting the reader,
 * messages to the reader service, and numbered server commands run through execute.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.os.Handler;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.app.Def;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.utils.Settings;

public interface ICRBase {
    void start();

    void updateHeaderBox();

    void stop();

    void sendCardReadersErrorStatistic();

    void restart();

    void errorAfterAuth();

    void errorAfterRefund();

    void deviceIsNotSupport();

    boolean isRefund();

    void confirmCardNumber(CardType cardType, String number);

    void finishActivity(APIResult result);

    void showLoader(String message);

    void changeCurrentState(CardReaderActivityState currentState);

    CardReaderActivityState getCurrentState();

    Handler getHandler();

    Settings getSettings();

    void sendMessageToService(String key, String value);

    void sendMessageToService(String key, int value);

    Def getDef();

    /**
     * Callers pass a command number first, then that command's payload, as in execute(3, response)
     * or execute(4, index).
     */
    void execute(Object... args);
}
