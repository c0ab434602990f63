/*
 * Combines the IUAsync contract (sendToService and successResult) with handling of reader-service
 * messages and a check on whether a server error is accepted.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.os.Message;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.view.async.IUAsync;

public interface IServiceHandler extends IUAsync {
    boolean errorAccepted(ResponseBase responseBase);

    void handleMessage(Message msg);
}
