package ru.drarelor.merchant.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * Two-button dialog; each button closes it and, when its handler is given, sends that handler an
 * empty message. A null cancel label hides the cancel button.
 */
public class ConfirmAlert {

    /**
     * Defaults to a dialog that ignores the back key.
     */
    public static Dialog show(String title, String message, String okLabel, String cancelLabel, Handler okHandler, Handler cancelHandler, Context context) {
        return show(title, message, okLabel, cancelLabel, okHandler, cancelHandler, context, true);
    }

    public static Dialog show(String title, String message, String okLabel, String cancelLabel, final Handler okHandler, final Handler cancelHandler, Context context, boolean nonBack) {

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Logger.log("ConfirmAlert show error. Activity isFinishing");
            return null;
        }

        final Dialog dialog = nonBack ? new DialogNonBack(context, R.style.Theme_Dialog) : new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_confirm);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        ((TextView) dialog.findViewById(R.id.titleView)).setText(title);
        ((TextView) dialog.findViewById(R.id.messageView)).setText(message);
        if (okLabel != null) {
            ((Button) dialog.findViewById(R.id.btnOk)).setText(okLabel);
        }
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okHandler != null) {
                    okHandler.sendEmptyMessage(0);
                }
            }
        });
        if (cancelLabel != null) {
            ((Button) dialog.findViewById(R.id.btnCancel)).setText(cancelLabel);
            dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (cancelHandler != null) {
                        cancelHandler.sendEmptyMessage(0);
                    }
                }
            });
        } else {
            dialog.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        }
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        if ("ru.drarelor.yandex".equals(context.getPackageName())) {
            lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.show();

        return dialog;
    }
}
