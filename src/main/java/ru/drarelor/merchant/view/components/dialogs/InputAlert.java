/*
 * Shows a text-entry dialog, always as a DialogNonBack, and returns it so the caller can dismiss
 * it. OK accepts the input only when it has at least four characters. Shorter input puts
 * errMessage on the field and keeps the dialog open, while valid input closes the dialog and posts
 * the text under "value" to okHandler. Cancel closes the dialog and posts an empty message. No
 * check for a finishing Activity is made before showing.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.common.view.DialogNonBack;

public class InputAlert {

    public static Dialog show(String title, String message, final String errMessage,  String okLabel, String cancelLabel, final Handler okHandler, final Handler cancelHandler, Context context) {

        final DialogNonBack dialog = new DialogNonBack(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_input);
        // Below Android M the window is typed as a system alert, the same as in Alert.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        ((TextView) dialog.findViewById(R.id.titleView)).setText(title + "                                          ");
        ((TextView) dialog.findViewById(R.id.messageView)).setText(message);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        if("ru.drarelor.yandex".equals(context.getPackageName())) {
            lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        }
        else{
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // A null okLabel hides OK entirely, so no value can be submitted.
        if (okLabel != null) {
            ((Button) dialog.findViewById(R.id.btnOk)).setText(okLabel);
            dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText edit = (EditText)dialog.findViewById(R.id.editValue);

                    // Keep the dialog open so the error stays visible
                    if(edit.getText().length() < 4){
                        edit.setError(errMessage);
                        return;
                    }

                    dialog.dismiss();

                    if (okHandler != null) {
                        okHandler.sendMessage(Msg.get("value", edit.getText().toString()));
                    }
                }
            });
        }
        else{
            dialog.findViewById(R.id.btnOk).setVisibility(View.GONE);
        }

        // A null cancelLabel hides Cancel; if both labels are null, no button is visible.
        if (cancelLabel != null) {
            ((Button) dialog.findViewById(R.id.btnCancel)).setText(cancelLabel);
            dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel always dismisses the dialog; notifying the handler is optional.
                    dialog.dismiss();
                    if(cancelHandler != null) {
                        cancelHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
        else{
            dialog.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        }


        dialog.show();

        return dialog;
    }


}
