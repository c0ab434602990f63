/*
 * Nothing happens until OK is tapped. The tap reads both pickers and turns each day into
 * milliseconds. The first day starts at 00:00:00 and the last ends at 23:59:59. The result is
 * returned with RESULT_OK. Leaving without OK returns no data, so the host keeps its current
 * period.
 */
package ru.drarelor.merchant.view.pages.statistic.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.AActivity;

/**
 * Picks a history period: from the first day's start to the last day's end, returned in
 * milliseconds as the dateFrom and dateTill extras.
 */
public class CalendarActivity extends AActivity {

    /**
     * PaymentsFragment.update also reads these keys from the host intent, so renaming them breaks
     * both ends.
     */
    public static final String dateFrom = "dateFrom";
    public static final String dateTill = "dateTill";

    @Override
    protected void create() {
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker from = (DatePicker) findViewById(R.id.dateFrom);
                DatePicker till = (DatePicker) findViewById(R.id.dateTill);
                Intent data = new Intent();
                // With both pickers set to the same day, the range covers that one whole day, from
                // its first second to its last.
                data.putExtra(dateFrom, SystemTools.getDate(from.getYear(), from.getMonth(), from.getDayOfMonth(), 0, 0, 0).getTime());
                data.putExtra(dateTill, SystemTools.getDate(till.getYear(), till.getMonth(), till.getDayOfMonth(), 23, 59, 59).getTime());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.history_period);
    }

    @Override
    protected int getLayout() {
        return R.layout.calendar_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
