package ru.drarelor.merchant.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ru.drarelor.merchant.common.logger.Logger;

/**
 * Support activity whose restore() runs when the system recreates the screen from a saved
 * state, so screens that cannot resume in the middle of their work can leave.
 */
public abstract class SecureBoundActivity extends FragmentActivity {

    protected void restore() {
        Logger.log("restore " + getClass().getSimpleName());
    }

    /**
     * Called only when a saved state exists, so a fresh start never runs restore(); views are
     * restored before it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restore();
    }
}
