/*
 * Manages one shared progress dialog held in a static field. show() does nothing while an earlier
 * dialog is still showing, so that dialog's title and message are not updated, and hide()
 * dismisses whatever is showing. Both show overloads hide the title when it is null or empty and
 * keep the dialog open when the user touches outside it.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.view.DialogNonBack;

public class WaitAlert {

    private static Dialog dialog;

    public static void show(String title, String message, Context context) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Only this first overload checks for a finishing Activity.
        if(context instanceof Activity && ((Activity) context).isFinishing()){
            Logger.log("WaitAlert show error. Activity isFinishing");
            return;
        }

        dialog = new DialogNonBack(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.wait_dialog);
        dialog.setCanceledOnTouchOutside(false);

        if(title != null && title.length() != 0){
            ((TextView)dialog.findViewById(R.id.titleText)).setText(title);
        }
        else{
            dialog.findViewById(R.id.titleText).setVisibility(View.GONE);
        }

        ((TextView)dialog.findViewById(R.id.messageText)).setText(message);

        dialog.show();
    }

    public static void show(String title, String message, boolean nonBack, Context context, final Handler handler) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if(nonBack) {
            dialog = new DialogNonBack(context, R.style.Theme_Dialog);
        }
        else{
            // Without nonBack, Back first sends an empty message to the optional handler and then
            // runs the default Back handling, which cancels the dialog.
            dialog = new Dialog(context, R.style.Theme_Dialog){
                @Override
                public void onBackPressed() {
                    if(handler != null){
                        handler.sendEmptyMessage(0);
                    }
                    super.onBackPressed();
                }
            };
        }
        dialog.setContentView(R.layout.wait_dialog);
        dialog.setCanceledOnTouchOutside(false);

        if(title != null && title.length() != 0){
            ((TextView)dialog.findViewById(R.id.titleText)).setText(title);
        }
        else{
            dialog.findViewById(R.id.titleText).setVisibility(View.GONE);
        }
        ((TextView)dialog.findViewById(R.id.messageText)).setText(message);
        dialog.show();
    }

    public static void hide(){
        // The static reference is kept after dismissal; the next show() finds it not showing and
        // replaces it.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
