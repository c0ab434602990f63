/*
 * Shows a one-button message dialog. The short overload passes nonBack as true, so it uses a
 * DialogNonBack unless the caller asks otherwise. The dialog is sized by package name, shown at
 * once and returned so the caller can dismiss it. Pressing OK dismisses it and then sends an empty
 * message with what 0 to the optional handler.
 */
package ru.drarelor.merchant.view.components.dialogs;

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
import ru.drarelor.merchant.common.view.DialogNonBack;

public class Alert {

    public static Dialog show(String title, String message, String okLabel, final Handler okHandler, Context context) {
        return show(title, message, okLabel, okHandler, context, true);
    }

    public static Dialog show(String title, String message, String okLabel, final Handler okHandler, Context context, boolean nonBack) {

        if(context instanceof Activity && ((Activity) context).isFinishing()){
            Logger.log("Alert show error. Activity isFinishing");
            // Callers get null here and must handle having no dialog.
            return null;
        }

        final Dialog dialog;
        if(nonBack) {
            dialog = new DialogNonBack(context, R.style.Theme_Dialog);
        }
        else {
            dialog = new Dialog(context, R.style.Theme_Dialog);
        }
        dialog.setContentView(R.layout.dialog);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Below Android M the window is typed as a system alert; from M on the default window
            // type is kept.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        ((TextView) dialog.findViewById(R.id.titleView)).setText(title + "                                           ");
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
        // Touches outside do not close the dialog, so it ends through OK or, for a plain Dialog,
        // through Back.
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first means only width and height change.
        lp.copyFrom(window.getAttributes());
        // For one specific package name the width is a fixed dimension; otherwise the dialog fills
        // the available width, and in both cases the height wraps the content.
        if("ru.drarelor.yandex".equals(context.getPackageName())) {
            lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        }
        else{
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.show();

        return dialog;
    }


}
