package ru.drarelor.merchant.view.uiasync;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.IAsync;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;

/**
 * One request a screen runs besides its own task: the wait dialog shows while it runs, and a
 * request that gives no response ends in errorResult like a failed one.
 */
public abstract class AAsync implements IAsync {

    protected final AActivity activity;
    /**
     * Set by Task's constructor and null until the first execute, so isInProgress is false before
     * any run.
     */
    Task task;

    public AAsync(AActivity activity) {
        this.activity = activity;
    }

    public abstract void errorResult(ResponseBase response);

    @Override
    public void execute(Object... params) {
        // Each call builds a new Task, which replaces task, so isInProgress follows the latest run
        // only.
        new Task(this, activity).execute(params);
    }

    @Override
    public boolean isInProgress() {
        return task != null && task.isInProgress();
    }

    @Override
    public void showProgress() {
        WaitAlert.show(null, activity.getString(R.string.please_wait), activity);
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    public boolean checkResult(ResponseBase response) {
        // Only SUCCESS passes. Every other status takes the error path.
        return response.status == ResultStatus.SUCCESS;
    }

    @Override
    public void faultResult(ResponseBase response) {
        Logger.log("AAsync fault in " + activity.getClass().getSimpleName());
        // The fault response itself is not passed on. errorResult always gets a new unknown_error
        // response instead.
        errorResult(new ResponseBase().Result(APIResult.unknown_error));
    }
}
