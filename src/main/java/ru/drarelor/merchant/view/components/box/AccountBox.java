/*
 * Builds a read-only account panel. On construction it reads the merchant id, terminal id and
 * company name from Settings and appends one row per value, in that order. Each row comes from
 * Builder with the same layout arguments apart from its label and value. Nothing refreshes the
 * rows later, so changed settings show only in a newly created box.
 */
package ru.drarelor.merchant.view.components.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.Builder;

public class AccountBox extends LinearLayout {

    public AccountBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupViewItems();
    }

    private void setupViewItems() {
        Settings sett = new Settings(getContext());

        String mid = sett.getString(Settings.Key.MerchantId);
        // A missing id is shown as an empty value rather than passed on as null.
        if (mid == null) mid = "";
        String merchant = getContext().getString(R.string.merchant_id);
        addView(Builder.create(getContext(), merchant, mid,
                getResources().getInteger(R.integer.gravity_field),
                Gravity.RIGHT,
                getResources().getBoolean(R.bool.separator), false));

        String tid = sett.getString(Settings.Key.tId);
        if (tid == null) tid = "";
        String terminal = getContext().getString(R.string.terminal_id);
        addView(Builder.create(getContext(), terminal, tid,
                getResources().getInteger(R.integer.gravity_field),
                Gravity.RIGHT,
                getResources().getBoolean(R.bool.separator), false));

        String companyLabel = getContext().getString(R.string.company_name);
        // Unlike the two ids, a missing company name is passed to Builder unchanged.
        String companyName = sett.getString(Settings.Key.Company);
        addView(Builder.create(getContext(), companyLabel, companyName,
                getResources().getInteger(R.integer.gravity_field),
                Gravity.RIGHT,
                getResources().getBoolean(R.bool.separator), false));
    }

}
