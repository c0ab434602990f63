/*
 * Fragment counterpart of the async activity, used as a pager page. It reads def from the host
 * activity's intent and, when missing, builds a default def and stores it back. Requests run
 * through one PostMessageTask at a time in the field. Errors with a reactivation code open
 * activation; all others show an alert. Subclasses must handle touch events forwarded to them.
 */
package ru.drarelor.merchant.view.async;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.Def;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.view.APagerFragment;
import ru.drarelor.merchant.view.components.dialogs.Alert;

public abstract class AAsyncOnTouchFragment extends APagerFragment implements IAsync {

	private PostMessageTask task;
	protected Def def;
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // init() runs before super so def is ready for any work done in the parent's
        // onViewCreated.
        init();
        super.onViewCreated(view, savedInstanceState);
    }
    
    private void init() {
  	  	Intent intent = getActivity().getIntent();
		def = intent.getParcelableExtra("def");
        if (def == null) {
        	Logger.log("!Def recreated!");
            def = ViewLocator.defaultDef(getActivity());
            // Storing the default back means later reads of the same intent find it instead of
            // rebuilding it.
            intent.putExtra("def", def);
		}
    }

	public abstract void dispatchTouchEvent(MotionEvent ev);
	
	
	protected void goHome() {
		ViewLocator.goHome(getActivity());
	}
	
	protected void cancel() {
        if (task != null) {
            // Cancels without interrupting, so work already running in the background is allowed
            // to complete; a null task is ignored.
            task.cancel(false);
        }
    }

	@Override
	public void execute(Object... params) {
		// Each call replaces the tracked task; cancel() and isInProgress() see only the newest
		// one.
		task = new PostMessageTask(this, getActivity(), (AppBase)getActivity().getApplication());
	  	task.execute(params);
	}
	
	@Override
	public boolean isInProgress() {
		return task != null && task.isInProgress();
	}


	@Override
	public void errorResult(ResponseBase response) {
		errorResult(response, null);
	}

	public void errorResult(ResponseBase response, Handler appHandler) {
		if (response.result != null && APIResult.need_reactivation.code == response.result.code) {
			ViewLocator.goToActivation(getActivity(), false);
		}else{
			// Unlike the activity version there is no API3 branch, so every non-reactivation error
			// shows an alert, with the unknown error text when no result is present.
			Alert.show(getString(R.string.error), 
					response.result != null ? response.result.getText(getActivity()) : getString(R.string.unknown_error),
					getString(R.string.ok), appHandler,getActivity());
		}
		
	}
	

	@Override
	public void faultResult(ResponseBase response) {
		Notify.show(getActivity(), "fault");
	}
	

	@Override
	public boolean checkResult(ResponseBase response) {
		// Any status other than SUCCESS is treated as a failure.
		return response.status == ResultStatus.SUCCESS;
	}


}
