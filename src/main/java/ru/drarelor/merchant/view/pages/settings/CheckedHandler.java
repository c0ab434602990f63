package ru.drarelor.merchant.view.pages.settings;

import android.app.Activity;

import ru.drarelor.merchant.business.domain.settings.Setting;

/**
 * Receives the taps on the settings rows that Builder draws.
 */
public abstract class CheckedHandler {

    private final Activity activity;

    public CheckedHandler(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Gets the tapped row's Setting; getActivity() gives the screen to act on.
     */
    public abstract void Check(Setting setting);
}
