/*
 * Renders the details of one payment as rows of label and value views inside a LinearLayout. The
 * child layout is inflated in onFinishInflate, and init fills its mainBox from a
 * PaymentDetailResponse. Each init call clears the box first, so it can be called again with new
 * data. The click listener hook required by IInfoAdapter is accepted but not used.
 */
package ru.drarelor.yandex.view.pages.statistic.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.pages.statistic.adapter.IInfoAdapter;
import ru.drarelor.yandex.R;

public class InfoAdapter extends LinearLayout implements IInfoAdapter {

    /**
     * Code-created instances do not get onFinishInflate from the framework, so it is called by
     * hand here to inflate the child layout.
     */
    public InfoAdapter(Context context) {
        super(context);
        onFinishInflate();
    }

    /**
     * When the view comes from XML, the framework calls onFinishInflate itself after inflation.
     */
    public InfoAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Inflating through getContext() cast to Activity requires the view to live in an Activity
        // context; any other context fails the cast.
        super.onFinishInflate();

        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.pay_info_view, this);
    }

    /**
     * The listener is ignored here, so payment rows are not clickable.
     */
    @Override
    public void onClick(View.OnClickListener onClickListener) {

    }

    @Override
    public void init(ResponseBase result) {
        LinearLayout mainBox = (LinearLayout)findViewById(R.id.mainBox);
        // Clearing the box first means repeated init calls replace the rows rather than adding to
        // them.
        if(mainBox.getChildCount()>0)
            mainBox.removeAllViews();
        // The result must be a PaymentDetailResponse, or the cast fails.
        PaymentDetail model = ((PaymentDetailResponse)result).paymentDetail;

        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.payment_id),
                String.valueOf(model.id),
                false));
        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.date_time),
                SystemTools.formatDateTime("dd.MM.yyyy, HH:mm", model.dateTime),
                false));
        // Only the status row is created with true as the last argument; every other row here
        // passes false.
        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.status),
                model.status,
                true));
        // The reason row is added only when the reason is non-null and non-empty, so the row count
        // differs between payments.
        if(model.reason!=null && model.reason.length()>0)
            mainBox.addView(Builder.create(getContext(),
                    getContext().getString(R.string.reason),
                    model.reason,
                    false));
        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.operation_sum),
                SystemTools.doubleFormat(model.amount) + " " + getContext().getString(R.string.r),
                false));
        // A buyer row is always added. A null address becomes an empty string, which keeps the row
        // order fixed.
        if(model.customerAddress!=null)
            mainBox.addView(Builder.createContact(getContext(),
                getContext().getString(R.string.buyer),
                model.customerAddress));
        else
            mainBox.addView(Builder.createContact(getContext(),
                    getContext().getString(R.string.buyer),
                    ""));
        // A null description is shown as the localized "not specified" text.
        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.desc_title)+":",
                model.description!=null
                        ? model.description
                        : getContext().getString(R.string.not_specified),
                false));
    }
}
