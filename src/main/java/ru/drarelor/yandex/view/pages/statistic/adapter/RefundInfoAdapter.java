/*
 * Renders the details of one refund as label and value rows. It has the same inflation and
 * clearing scheme as the payment detail view, and it is built from a RefundDetailResponseBase.
 * Unlike that view, it keeps the listener passed to onClick and attaches it to the payment ID row
 * when init runs. onClick must therefore be called before init for that row to get the listener.
 */
package ru.drarelor.yandex.view.pages.statistic.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseBase;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.pages.statistic.adapter.IInfoAdapter;
import ru.drarelor.yandex.R;

public class RefundInfoAdapter extends LinearLayout implements IInfoAdapter {

    /**
     * Holds the listener from onClick. It is read only when init builds the rows, so a later
     * onClick does not affect rows that already exist.
     */
    private View.OnClickListener click;

    /**
     * This is the only constructor, so the view is meant to be inflated from XML, where
     * onFinishInflate adds the child layout.
     */
    public RefundInfoAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The context must be an Activity for this cast to work.
        super.onFinishInflate();

        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.pay_info_view, this);
    }

    @Override
    public void init(ResponseBase result) {
        LinearLayout mainBox = (LinearLayout)findViewById(R.id.mainBox);
        if(mainBox.getChildCount()>0)
            mainBox.removeAllViews();

        // The result must be a RefundDetailResponseBase whose refundModel holds the data.
        RefundBack model = ((RefundDetailResponseBase)result).refundModel;

        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.refund_id),
                String.valueOf(model.id),
                false));
        // The payment ID row takes the stored listener rather than a flag. If onClick was never
        // called, null is passed.
        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.payment_id),
                model.paymentId,
                click));
        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.date_time),
                SystemTools.formatDateTime("dd.MM.yyyy, HH:mm", model.dateTime),
                false));
        mainBox.addView(Builder.create(getContext(),
                getContext().getString(R.string.refund_sum),
                SystemTools.doubleFormat(model.amount) + " " + getContext().getString(R.string.r),
                false));
        // Only the buyer row depends on this branch. A null address is shown as an empty string.
        if(model.customerAddress!=null) {
            mainBox.addView(Builder.createContact(getContext(),
                    getContext().getString(R.string.buyer),
                    model.customerAddress));
        }
        else
            mainBox.addView(Builder.createContact(getContext(),
                    getContext().getString(R.string.buyer),
                    ""));
            // The description row is added after the if/else, so it appears for every refund, with
            // "not specified" used when the description is null.
            mainBox.addView(Builder.create(getContext(),
                    getContext().getString(R.string.desc_title) + ":",
                    model.description!=null
                            ? model.description
                            : getContext().getString(R.string.not_specified),
                    false));
            // The refund reason row is also added unconditionally, and a null reason becomes the
            // localized "not specified" text.
            mainBox.addView(Builder.create(getContext(),
                    getContext().getString(R.string.reason_back),
                    model.refundReason!=null
                            ? model.refundReason
                            : getContext().getString(R.string.not_specified),
                    false));
    }

    @Override
    public void onClick(View.OnClickListener onClickListener) {
        // Only stores the listener; rows built by an earlier init call keep the listener they were
        // given.
        this.click = onClickListener;
    }
}
