/*
 * getView reuses the recycled row or inflates statistic_item, then fills four text views from the
 * Payment at that position. A null card number or description is set to empty text, so a recycled
 * row never keeps the values of an earlier payment.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.common.utils.SystemTools;

/**
 * Rows of a history list: time, sum, card number and description.
 */
public class StatisticAdapter extends ArrayAdapter<Payment> {

    public StatisticAdapter(Context context) {
        // The resource id given to the base class only matters to its own getView, which is
        // overridden here.
        super(context, R.layout.statistic_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused as they are recycled, so every field below must be set on each call.
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.statistic_item, parent, false);
        Payment payment = getItem(position);
        ((TextView) v.findViewById(R.id.itemDate)).setText(SystemTools.formatDateTime("dd.MM.yyyy, HH:mm", payment.dateTime));
        ((TextView) v.findViewById(R.id.itemAmount)).setText(SystemTools.doubleFormat(payment.amount) + " " + getContext().getString(R.string.r));
        ((TextView) v.findViewById(R.id.itemCard)).setText(payment.maskedCardNumber != null ? payment.maskedCardNumber : "");
        ((TextView) v.findViewById(R.id.itemDesc)).setText(payment.description != null ? payment.description : "");
        return v;
    }
}
