package ru.drarelor.merchant.view.async;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * The part of the async contract a task runs for its owner: the request in the background and
 * the successful answer on the main thread.
 */
public interface IUAsync {

    /**
     * An exception thrown here is logged by PostMessageTask and ends in faultResult.
     */
    ResponseBase sendToService(Object... params);

    void successResult(ResponseBase response);
}
