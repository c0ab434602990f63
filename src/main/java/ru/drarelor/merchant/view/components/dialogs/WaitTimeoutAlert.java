package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;

/**
 * Holds one static wait dialog for the reader screens, like WaitAlert; hide() closes it.
 */
public class WaitTimeoutAlert {

    private static Dialog dialog;

    public static void hide() {
        // Does nothing when there is no dialog or it is not showing, so hide() may be called
        // repeatedly.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
