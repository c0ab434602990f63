/*
 * Custom box that inflates its own layout. It shows a statistic entry as a coloured date line
 * prefixed with R.string.za, plus a description from StatisticTypeConverter, or it shows only a
 * message with the date hidden. Its views are looked up once after inflation, so setValue works
 * only after onFinishInflate has run.
 */
package ru.drarelor.merchant.view.components.box.statistic;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.pages.statistic.StatisticTypeConverter;

public class StatisticInfo extends LinearLayout implements IStatisticInfo {

    private TextView dateView;
    private TextView priceView;

    public StatisticInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.statistic_info_box, this);
        setupViewItems();
    }

    private void setupViewItems() {

        dateView = (TextView)findViewById(R.id.dateView);
        priceView = (TextView)findViewById(R.id.priceView);
    }

    @Override
    public void setValue(StatisticType type, int count, double price, long date) {
        String dateStr = SystemTools.formatDayMonthYear(getContext(), date);
        // The text colour comes from a string resource placed inside an HTML font tag and parsed
        // by Html.fromHtml.
        dateView.setText(Html.fromHtml("<font color='" + getContext().getString(R.string.default_text_lighting) + "'>" +
                getContext().getString(R.string.za) + " " + dateStr + "</font>"), TextView.BufferType.SPANNABLE);
        dateView.setVisibility(VISIBLE);

        priceView.setText(StatisticTypeConverter.getDescription(getContext(), type, count, price));
        priceView.setVisibility(VISIBLE);
    }

    @Override
    public void setValue(String msg) {
        // Only the date is hidden; the price view keeps whatever visibility it had.
        dateView.setVisibility(GONE);
        priceView.setText(msg);
    }
}
