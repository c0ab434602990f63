/*
 * Shows a single-choice dialog with one radio button per AppCard, and each item's id becomes that
 * button's view id. OK posts the checked button's id under "index", which is -1 from RadioGroup
 * when nothing is checked, and then closes the dialog. Cancel, or cancelling the dialog, posts an
 * empty message to cancelHandler. A click on a button that is already checked clears the
 * selection, driven by the shared clearOnNextClick flag.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.bill.AppCard;
import ru.drarelor.merchant.business.domain.bill.IItem;
import ru.drarelor.merchant.common.utils.Msg;
import ru.drarelor.merchant.common.view.DialogNonBack;

public class RBChooser {
    /**
     * This flag is shared by every dialog of this class and is not reset by show(). A check change
     * sets it false, and a click that does not clear the group sets it true.
     */
    private static boolean clearOnNextClick;

    public static void show(Context context, ArrayList<AppCard> items, String description, final Handler okHandler, final Handler cancelHandler, String okLabel, String cancelLabel, boolean nonBack) {

        final Dialog dialog;
        if(nonBack){
            dialog = new DialogNonBack(context, R.style.Theme_Dialog);
        }
        else{
            dialog = new Dialog(context, R.style.Theme_Dialog);
        }
        dialog.setContentView(R.layout.dialog_rb_chooser);

        final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.radiobuttons);
        rg.setOrientation(RadioGroup.VERTICAL);

        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click first checks the button, which fires the change listener and sets the
                // flag false, and then runs this code. On the first click on button 5 the ids
                // match but the flag is false, so the flag becomes true. A second click on 5
                // changes no check state, the flag is still true, and clearCheck unchecks the
                // button, which resets the flag.
                if ((v.getId() == rg.getCheckedRadioButtonId()) && clearOnNextClick) {
                    rg.clearCheck();
                } else {
                    clearOnNextClick = true;
                }
            }
        };

        CompoundButton.OnCheckedChangeListener radioCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clearOnNextClick = false;
            }
        };

        for(IItem item : items){
            RadioButton rb = new RadioButton(context);
            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rb.setBackgroundResource(R.drawable.list_item_selector);
            rb.setPadding((int)context.getResources().getDimension(R.dimen.bg_padding), 0, 0, 0);
            rb.setTextColor(Color.parseColor(context.getString(R.string.default_text)));

            rb.setOnCheckedChangeListener(radioCheckChangeListener);
            rb.setOnClickListener(radioClickListener);
            // The item id serves as both tag and view id, so it must be unique within the group;
            // it is also the value OK reports.
            rb.setTag(item.getId());
            rb.setId(item.getId());
            rg.addView(rb);

            rb.setText(item.getText());
        }

        Button buttonOk = (Button) dialog.findViewById(R.id.btnOk);
        // With nonBack the OK button is hidden and never wired, which leaves Cancel as the only
        // button.
        if(null != buttonOk && !nonBack) {
            buttonOk.setText(okLabel);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = rg.getCheckedRadioButtonId();
                    if (okHandler != null) {
                        okHandler.sendMessage(Msg.get("index", id));
                    }
                    dialog.dismiss();
                }
            });
        }
        if(null != buttonOk && nonBack) {
            buttonOk.setVisibility(View.GONE);
        }

        Button buttonCancel = (Button) dialog.findViewById(R.id.btnCancel);
        if(null != buttonCancel) {
            // Cancel is wired whether or not nonBack is set.
            buttonCancel.setText(cancelLabel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelHandler != null) {
                        cancelHandler.sendEmptyMessage(0);
                    }
                    // dismiss() does not trigger the cancel listener below, so a Cancel click
                    // sends exactly one message.
                    dialog.dismiss();
                }
            });
        }


        TextView tvDescription = (TextView) dialog.findViewById(R.id.chooser_description);
        if(null != tvDescription && description != null) {
            tvDescription.setText(description);
            tvDescription.setVisibility(View.VISIBLE);
        }

        // Covers Back or any other cancellation of a plain Dialog, and sends the same message as
        // the Cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelHandler != null) {
                    cancelHandler.sendEmptyMessage(0);
                }
            }
        });

        dialog.show();

    }
}
