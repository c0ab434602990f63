/*
 * Base activity that runs requests through PostMessageTask and receives the IAsync callbacks.
 * execute() starts a new task each time and keeps only the latest one, which isInProgress() and
 * the cancellation in onPause() and finish() refer to. checkResult() accepts only SUCCESS. Errors
 * with a reactivation code lead to the activation screen; otherwise API3 entry points signal the
 * optional handler and other entry points show an alert. The activity is detached from and
 * attached to AppBase around instance state save and restore.
 */
package ru.drarelor.merchant.view.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public abstract class AAsyncActivity extends ALocationActivity implements IAsync {

	protected PostMessageTask task;
	/**
	 * Set in onCreate; null before that.
	 */
	protected Context activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    protected void onPause() {
  	  	// Interrupting cancellation happens only when the activity is really finishing; a pause
  	  	// for any other reason leaves the task running.
  	  	if (isFinishing() && task != null) {
  	  		task.cancel(true);
		}

        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels without interrupting, and only when the task has not already finished.
        if (task != null && !task.getStatus().equals(AsyncTask.Status.FINISHED)) {
            task.cancel(false);
        }
    }

    @Override
	public void execute(Object...params) {
		// Replaces any earlier task in the field; that earlier task is no longer tracked or
		// cancelled here.
		task = new PostMessageTask(this, getActivity(), (AppBase)getApplication());
	  	task.execute(params);
	}
	
	@Override
	public void errorResult(ResponseBase response) {
		errorResult(response,null);
	}

	public void errorResult(ResponseBase response, Handler appHandler) {
        errorResult(response, appHandler, false);
    }

	public void errorResult(ResponseBase response, Handler appHandler, boolean jumpFirst) {
		// A reactivation code always leads to the activation screen and skips the handler.
		if (response.result != null && APIResult.need_reactivation.code == response.result.code) {
			ViewLocator.goToActivation(getActivity(), false);
		}else{
			// For API3 no alert is shown; the handler, if given, receives message 0 instead.
			if (def.entryPoint == EntryPoint.API3) {
				if (appHandler != null) {
					appHandler.sendEmptyMessage(0);
				}
			}else{
				Alert.show(getString(R.string.error), 
						response.result != null ? response.result.getText(getActivity()) : getString(R.string.unknown_error),
						getString(R.string.ok), appHandler,getActivity(), jumpFirst);
			}
		}		
	}

	@Override
	public void faultResult(ResponseBase response) {
		Logger.log("got faultResult in " + getActivity().getClass().getName());
		Notify.show(getApplicationContext(), "fault");
	}
	

	@Override
	public boolean checkResult(ResponseBase response) {
		// Any status other than SUCCESS is treated as a failure.
		return response.status == ResultStatus.SUCCESS;
	}


	@Override
	public boolean isInProgress() {
		if (task != null) {
			Logger.log("isInProgress " + task.isInProgress() +  " in " + getActivity().getClass().getSimpleName());
		}else{
			Logger.log("task is null in " + getActivity().getClass().getSimpleName());
		}
		return task != null && task.isInProgress();
	}


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Detaching here and attaching in onRestoreInstanceState keep the two calls paired across
        // recreation.
        super.onSaveInstanceState(outState);
        ((AppBase)getApplication()).detach(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((AppBase)getApplication()).attach(this);
    }
}
