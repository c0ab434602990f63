package ru.drarelor.merchant.view.pages.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.report.Shift;
import ru.drarelor.merchant.common.utils.SystemTools;

/**
 * Shift history rows: the shift number and its start and end; a tap passes the shift's start to
 * the listener.
 */
public class ShiftReportAdapter extends ArrayAdapter<Shift> {

    private final OnClickItemShiftReport listener;

    public ShiftReportAdapter(Context context, OnClickItemShiftReport listener) {
        // simple_list_item_1 has a TextView as its root, so the cast in getView holds.
        super(context, android.R.layout.simple_list_item_1);
        this.listener = listener;
    }

    public void setData(ArrayList<Shift> shifts) {
        clear();
        // Replaces all rows; rows are never appended to older data.
        addAll(shifts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super reuses convertView and sets its default text, which is overwritten below.
        TextView view = (TextView) super.getView(position, convertView, parent);
        final Shift shift = getItem(position);
        // An open shift has no end yet, so only its start is shown.
        view.setText(getContext().getString(R.string.session) + " " + shift.shiftNumber + "\n"
                + SystemTools.formatTimestamp(shift.startDateTime)
                + (shift.endDateTime != null ? " - " + SystemTools.formatTimestamp(shift.endDateTime) : ""));
        // The listener is set on every bind because rows are recycled, so a tap always reports the
        // shift now shown.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(shift.startDateTime);
            }
        });
        return view;
    }
}
