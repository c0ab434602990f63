package ru.drarelor.merchant.view.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Runs the owner's sendToService off the main thread and hands the response back as success,
 * error or fault. The task stays registered with the application until it has delivered, so a
 * screen recreated meanwhile takes over its result through setActivity.
 */
public class PostMessageTask extends AsyncTask<Object, Void, ResponseBase> {

    private IAsync async;
    private Context context;
    private final AppBase app;
    /**
     * True when the owner is the screen itself, so a new instance of that screen becomes the owner.
     */
    private final boolean ownedByScreen;
    private volatile boolean inProgress;
    private boolean hasPending;
    private ResponseBase pending;

    public PostMessageTask(IAsync async, Context context, AppBase app) {
        this.async = async;
        this.context = context;
        this.app = app;
        // Identity check: the owner counts as the screen only when it is the very same object as
        // the context.
        this.ownedByScreen = async == context;
        // Registered at construction, before execute; removed only by deliver or onCancelled.
        app.addTask(context, this);
    }

    @Override
    protected void onPreExecute() {
        inProgress = true;
        async.showProgress();
    }

    @Override
    protected ResponseBase doInBackground(Object... params) {
        try {
            return async.sendToService(params);
        } catch (Exception e) {
            Logger.log(e);
            // Null marks a fault; the owner gets faultResult, not the exception.
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseBase response) {
        inProgress = false;
        // A screen destroyed to be recreated gets the result when attach hands the task the new
        // instance.
        if (context == null && ownedByScreen && ((Activity) async).isDestroyed()) {
            // Kept until setActivity hands over a new screen; nothing is delivered meanwhile.
            pending = response;
            hasPending = true;
        } else {
            // Delivered at once in every other case, including an owner that is not the screen.
            deliver(response);
        }
    }

    @Override
    protected void onCancelled(ResponseBase response) {
        inProgress = false;
        // A cancelled task leaves the registry without any result callback.
        app.removeTask(this);
        if (async != null) {
            async.dismissProgress();
        }
    }

    private void deliver(ResponseBase response) {
        // Unregistered before any callback of the owner runs.
        app.removeTask(this);
        async.dismissProgress();
        if (response == null) {
            async.faultResult(null);
        } else if (async.checkResult(response)) {
            async.successResult(response);
        } else {
            async.errorResult(response);
        }
    }

    public void setActivity(Activity activity) {
        // Null detaches the old screen; a later call with the new instance takes over.
        context = activity;
        if (activity != null) {
            // An owner other than the screen is kept; only a screen owner is replaced by the new
            // instance.
            if (ownedByScreen) {
                async = (IAsync) activity;
            }
            // A result that arrived while detached is delivered once, then cleared.
            if (hasPending) {
                hasPending = false;
                deliver(pending);
            }
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
