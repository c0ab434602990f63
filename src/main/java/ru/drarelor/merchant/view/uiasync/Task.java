/*
 * Builds a PostMessageTask for an AAsync from the Activity and its AppBase application, and links
 * the AAsync back to that task.
 */
package ru.drarelor.merchant.view.uiasync;

import android.app.Activity;

import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.view.async.PostMessageTask;

/**
 * Runs an AAsync for the given screen.
 */
public class Task extends PostMessageTask {

    public Task(AAsync async, Activity activity) {
        super(async, activity, (AppBase) activity.getApplication());
        async.task = this;
    }
}
