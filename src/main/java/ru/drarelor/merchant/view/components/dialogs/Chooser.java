/*
 * Shows a list dialog over a caller-supplied ListAdapter, with an optional description. A tap on
 * an item posts a message to the handler and then dismisses the dialog. The message carries the
 * item's position under "index" and, when the item is Serializable or Parcelable, the item itself
 * under "data". With nonBack a DialogNonBack is used and the OK button is hidden, so picking an
 * item is the only way out through the shown controls.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.common.view.DialogNonBack;

/**
 * Each show() builds its own dialog, which its item click and OK button close.
 */
public class Chooser {

    public static void show(ListAdapter adapter, final Handler itemClickHandler, Context context, boolean nonBack) {
        // With no description, the description view keeps whatever visibility the layout gives it.
        show(adapter, null, itemClickHandler, context, nonBack);
    }

    public static void show(ListAdapter adapter, String description, final Handler itemClickHandler, Context context, boolean nonBack) {

        // Nothing is shown for a finishing Activity.
        if(context instanceof Activity && ((Activity) context).isFinishing()){
            Logger.log("Chooser show error. Activity isFinishing");
            return;
        }

        final Dialog dialog;
        if(nonBack){
            dialog = new DialogNonBack(context, R.style.Theme_Dialog);
        }
        else{
            dialog = new Dialog(context, R.style.Theme_Dialog);
        }
        dialog.setContentView(R.layout.dialog_chooser);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        if("ru.drarelor.yandex".equals(context.getPackageName())) {
            lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        }
        else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ((ListView) dialog.findViewById(android.R.id.list)).setAdapter(adapter);
        ((ListView) dialog.findViewById(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (itemClickHandler != null) {
                    // The item is read back by position from the list's own adapter, which is the
                    // adapter passed in.
                    Object object = parent.getAdapter().getItem(position);
                    // Serializable is tested first, so an item that implements both interfaces
                    // goes through the Serializable overload of Msg.get; any other item sends only
                    // its index.
                    if(object instanceof Serializable) {
                        Serializable data = (Serializable) object;
                        itemClickHandler.sendMessage(Msg.get("index", position, "data", data));
                    }
                    else if(object instanceof Parcelable){
                        Parcelable data = (Parcelable) object;
                        itemClickHandler.sendMessage(Msg.get("index", position, "data", data));
                    }
                    else{
                        itemClickHandler.sendMessage(Msg.get("index", position));
                    }
                }
                // The dialog closes on every item tap, even when there is no handler to notify.
                dialog.dismiss();
            }
        });

        View buttonOk = dialog.findViewById(R.id.btnOk);
        // The OK button, when the layout has one, only closes the dialog and sends nothing.
        if(buttonOk != null && !nonBack) {
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if(buttonOk != null && nonBack){
            buttonOk.setVisibility(View.GONE);
        }

        TextView tvDescription = (TextView) dialog.findViewById(R.id.chooser_description);
        // Both checks are needed: the layout may lack the description view, and a null description
        // leaves that view untouched.
        if(null != tvDescription && description != null) {
            tvDescription.setText(description);
            tvDescription.setVisibility(View.VISIBLE);
        }

        dialog.show();
    }
}
