package ru.drarelor.merchant.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.components.dialogs.Alert;

/**
 * Two-button dialog: Alert with its cancel button shown; each button closes it and, when its
 * handler is given, sends that handler an empty message. A null cancel label hides the cancel button.
 */
public class ConfirmAlert {

    /**
     * Defaults to a dialog that ignores the back key.
     */
    public static Dialog show(String title, String message, String okLabel, String cancelLabel, Handler okHandler, Handler cancelHandler, Context context) {
        return show(title, message, okLabel, cancelLabel, okHandler, cancelHandler, context, true);
    }

    public static Dialog show(String title, String message, String okLabel, String cancelLabel, Handler okHandler, final Handler cancelHandler, Context context, boolean nonBack) {
        final Dialog dialog = Alert.show(title, message, okLabel, okHandler, context, nonBack);
        // If Alert.show returns null, nothing is set up and null is returned.
        if (dialog != null && cancelLabel != null) {
            // btnCancel comes from Alert's layout and is hidden unless a label is given.
            Button cancel = (Button) dialog.findViewById(R.id.btnCancel);
            cancel.setText(cancelLabel);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the handler hears of it. The message is queued
                    // on the handler's looper.
                    dialog.dismiss();
                    if (cancelHandler != null) {
                        cancelHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
        return dialog;
    }
}
