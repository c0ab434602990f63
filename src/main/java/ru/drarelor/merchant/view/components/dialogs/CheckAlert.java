/*
 * Shows menu-style dialogs with an optional message and either two buttons (top and bottom, from
 * R.layout.dialog_check) or three (from R.layout.dialog_menu). A null text argument hides its
 * view. A non-null handler is wired so that a click dismisses the dialog and then sends an empty
 * message with what 0. A null handler leaves its button without a listener from this code. Both
 * overloads refuse to show for a finishing Activity and return nothing, so callers cannot dismiss
 * the dialog themselves.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;

public class CheckAlert {

    /**
     * The ok and cancel names only choose the top and bottom buttons; both behave the same way
     * apart from their handler.
     */
    public static void show(String msg, String okLabel, String cancelLabel, final Handler okHandler, final Handler cancelHandler, Context context) {

        if(context instanceof Activity && ((Activity) context).isFinishing()){
            Logger.log("CheckAlert show error. Activity isFinishing");
            return;
        }

        // A plain Dialog is used, so Back cancels it; no cancel listener is set, so neither
        // handler hears about that.
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_check);

        TextView vt = (TextView)dialog.findViewById(R.id.msgView);
        // A null message hides the text view, which leaves just the buttons.
        if(msg != null) {
            vt.setText(msg);
            vt.setVisibility(View.VISIBLE);
        }
        else{
            vt.setVisibility(View.GONE);
        }

        Button okButton = (Button)dialog.findViewById(R.id.btnTop);
        // Label and handler are independent: a visible button with a null handler does nothing on
        // click here, and a hidden button with a handler can never be clicked.
        if(okLabel != null) {
            okButton.setText(okLabel);
            okButton.setVisibility(View.VISIBLE);
        }
        else{
            okButton.setVisibility(View.GONE);
        }
        if(okHandler != null){
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the message is posted, and the handler
                    // processes the message later on its own looper.
                    dialog.dismiss();
                    okHandler.sendEmptyMessage(0);
                }
            });
        }

        Button cancelButton = (Button)dialog.findViewById(R.id.btnBottom);
        if(cancelLabel != null) {
            cancelButton.setText(cancelLabel);
            cancelButton.setVisibility(View.VISIBLE);
        }
        else{
            cancelButton.setVisibility(View.GONE);
        }
        if(cancelHandler != null){
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cancelHandler.sendEmptyMessage(0);
                }
            });
        }


        // The sizing matches the other dialogs: a fixed-dimension width for one package name,
        // otherwise the full available width, with the height wrapping the content.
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

        dialog.show();
    }

    /**
     * In the three-button variant, button N uses label btnN and handlerN, and each follows the
     * same null rules as the two-button form.
     */
    public static void show(String msg, String btn1, String btn2, String btn3, final Handler handler1, final Handler handler2, final Handler handler3, Context context) {

        if(context instanceof Activity && ((Activity) context).isFinishing()){
            Logger.log("CheckAlert show error. Activity isFinishing");
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_menu);

        TextView vt = (TextView)dialog.findViewById(R.id.msgView);
        if(msg != null) {
            vt.setText(msg);
            vt.setVisibility(View.VISIBLE);
        }
        else{
            vt.setVisibility(View.GONE);
        }


        // The three buttons are looked up once and set up one after another; their order on screen
        // comes from R.layout.dialog_menu.
        final Button button1 = (Button)dialog.findViewById(R.id.btn1);
        final Button button2 = (Button)dialog.findViewById(R.id.btn2);
        final Button button3 = (Button)dialog.findViewById(R.id.btn3);

        if(btn1 != null) {
            button1.setText(btn1);
            button1.setVisibility(View.VISIBLE);
        }
        else{
            button1.setVisibility(View.GONE);
        }
        if(handler1 != null){
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    handler1.sendEmptyMessage(0);
                }
            });
        }

        if(btn2 != null) {
            button2.setText(btn2);
            button2.setVisibility(View.VISIBLE);
        }
        else{
            button2.setVisibility(View.GONE);
        }
        if(handler2 != null){
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    handler2.sendEmptyMessage(0);
                }
            });
        }

        if(btn3 != null) {
            button3.setText(btn3);
            button3.setVisibility(View.VISIBLE);
        }
        else{
            button3.setVisibility(View.GONE);
        }
        if(handler3 != null){
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    handler3.sendEmptyMessage(0);
                }
            });
        }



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

        dialog.show();
    }
}
