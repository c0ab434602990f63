/*
 * A Dialog built with a caller-chosen theme whose onBackPressed does nothing, so pressing Back
 * never cancels it.
 */
package ru.drarelor.merchant.common.view;

import android.app.Dialog;
import android.content.Context;

public class DialogNonBack extends Dialog{

    public DialogNonBack(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onBackPressed() {
        //non back
    }
}
