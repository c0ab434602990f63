package ru.drarelor.merchant.view.async;

import ru.drarelor.merchant.business.domain.ResponseBase;

/**
 * Owner of a PostMessageTask: starts it, shows its progress and takes its outcome. checkResult
 * tells a success from an error; a task that gives no response at all ends in faultResult.
 */
public interface IAsync extends IUAsync {

    void execute(Object... params);

    boolean isInProgress();

    void showProgress();

    void dismissProgress();

    /**
     * Decides between successResult and errorResult; PostMessageTask never calls it with null.
     */
    boolean checkResult(ResponseBase response);

    void errorResult(ResponseBase response);

    /**
     * PostMessageTask passes null here when sendToService threw or returned null.
     */
    void faultResult(ResponseBase response);
}
