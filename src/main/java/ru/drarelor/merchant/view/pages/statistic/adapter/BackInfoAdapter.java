/*
 * Builds the detail view for a chargeback. Once XML inflation finishes, the view inflates a shared
 * detail layout into itself. init then fills the layout's mainBox container with one labelled row
 * per field of the RefundBack carried by a ChargebackDetailResponse. A listener handed in through
 * onClick is attached to the payment id row, so it has to be set before init runs.
 */
package ru.drarelor.merchant.view.pages.statistic.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.ChargebackDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.Builder;

public class BackInfoAdapter extends LinearLayout implements IInfoAdapter{

    /**
     * Listener for the payment id row. It is read only while init builds the rows, so setting it
     * later does not reach rows already shown.
     */
    private OnClickListener click;

    public BackInfoAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The Context is cast to Activity to reach its layout inflater, so this view must live inside
     * an Activity or the cast throws.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.pay_info_view, this);
    }

    @Override
    public void init(ResponseBase paymentDetail) {
        LinearLayout mainBox = (LinearLayout) findViewById(R.id.mainBox);
        // Old rows are cleared so init can be called again for another record without stacking
        // duplicates.
        if (mainBox.getChildCount() > 0)
            mainBox.removeAllViews();
        // The cast throws ClassCastException if the response is not a ChargebackDetailResponse.
        RefundBack rm = ((ChargebackDetailResponse) paymentDetail).back;

        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.claim_id), String.valueOf(rm.id), false));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.payment_id), rm.paymentId, click));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.date_time), SystemTools.formatDateTime("dd.MM.yyyy, HH:mm", rm.dateTime), false));
        // The payout is shown as its absolute value, so a payout of -150.0 is formatted from 150.0
        // and followed by the currency string.
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.claim_sum), SystemTools.doubleFormat(Math.abs(rm.payout)) + " " + getContext().getString(R.string.r), false));
        if (rm.customerAddress != null)
            mainBox.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), rm.customerAddress));
        else
            mainBox.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), ""));
        if (rm.description != null && rm.description.length() > 0)
            mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.desc_title) + ":", rm.description, false));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.reason_back), rm.chargebackReason == null ? getContext().getString(R.string.not_specified) : rm.chargebackReason, false));
    }

    @Override
    public void onClick(OnClickListener click) {
        this.click = click;
    }
}
