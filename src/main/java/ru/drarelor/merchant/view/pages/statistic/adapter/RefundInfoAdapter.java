/*
 * Builds the detail view for a refund. It fills the mainBox container of the shared detail layout
 * with labelled rows taken from the RefundBack inside a RefundDetailResponseBase. A listener set
 * through onClick is passed to the payment id row when init builds it, so it must be set first. A
 * null description or refund reason is shown as the not-specified text.
 */
package ru.drarelor.merchant.view.pages.statistic.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseBase;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.Builder;

public class RefundInfoAdapter extends LinearLayout  implements IInfoAdapter{

    /**
     * Read only inside init, so a listener set after init does not reach the payment id row that
     * is already built.
     */
    private OnClickListener click;

    public RefundInfoAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.pay_info_view, this);
    }

    @Override
    public void init(ResponseBase paymentDetail) {
        LinearLayout mainBox = (LinearLayout) findViewById(R.id.mainBox);
        // Old rows are removed so init can be repeated for a new record without duplicating them.
        if (mainBox.getChildCount() > 0)
            mainBox.removeAllViews();
        // The cast throws ClassCastException if the response is not a RefundDetailResponseBase.
        RefundBack rm = ((RefundDetailResponseBase) paymentDetail).refundModel;

        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.refund_id), String.valueOf(rm.id), false));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.payment_id), rm.paymentId, click));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.date_time), SystemTools.formatDateTime("dd.MM.yyyy, HH:mm", rm.dateTime), false));
        // Unlike the chargeback view, the refund amount is formatted as stored, without taking its
        // absolute value.
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.refund_sum), SystemTools.doubleFormat(rm.amount) + " " + getContext().getString(R.string.r), false));
        if (rm.customerAddress != null)
            mainBox.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), rm.customerAddress));
        else
            mainBox.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), ""));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.desc_title) + ":", rm.description == null ? getContext().getString(R.string.not_specified) : rm.description, false));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.reason_back), rm.refundReason == null ? getContext().getString(R.string.not_specified) : rm.refundReason, false));
        // The fiscalization row is added only when the refund carries a fiscalization type.
        if (rm.fiscalization != null)
            mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.fiscalizationed), rm.fiscalization.toString(getContext()), false));
    }

    @Override
    public void onClick(OnClickListener click) {
        this.click = click;
    }
}
