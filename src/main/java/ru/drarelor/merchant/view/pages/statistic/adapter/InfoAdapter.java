/*
 * Builds the detail view for a single payment. It fills the mainBox container of the shared detail
 * layout with labelled rows taken from the PaymentDetail inside a PaymentDetailResponse. The view
 * can be inflated from XML or built in code, and in both cases the layout is inflated into it
 * before init is called. The fiscalization row consults PaymentsProvider, which can override the
 * record's fiscalization type.
 */
package ru.drarelor.merchant.view.pages.statistic.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.view.components.Builder;

public class InfoAdapter extends LinearLayout implements IInfoAdapter{

    /**
     * Android calls onFinishInflate only for views inflated from XML. This constructor calls it
     * itself so that mainBox exists before init.
     */
    public InfoAdapter(Context context) {
        super(context);
        onFinishInflate();
    }

    public InfoAdapter(Context context, AttributeSet attrs) {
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
        // Removing earlier rows lets init be repeated for another payment without duplicates.
        if (mainBox.getChildCount() > 0)
            mainBox.removeAllViews();
        PaymentDetail pm = ((PaymentDetailResponse)paymentDetail ).paymentDetail;

        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.payment_id), String.valueOf(pm.id), false));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.date_time), SystemTools.formatDateTime("dd.MM.yyyy, HH:mm", pm.dateTime), false));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.status), pm.status, true));
        if(pm.reason != null && pm.reason.length() > 0)
            mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.reason), pm.reason, false));
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.operation_sum), SystemTools.doubleFormat(pm.amount) + " " + getContext().getString(R.string.r), false));
        if (pm.customerAddress != null)
            mainBox.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), pm.customerAddress));
        else
            mainBox.addView(Builder.createContact(getContext(), getContext().getString(R.string.buyer), ""));
        // The description row is always added, and it falls back to the not-specified text when
        // the description is null. The reason row above is skipped when the reason is null or
        // empty.
        mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.desc_title) + ":", pm.description == null ? getContext().getString(R.string.not_specified) : pm.description, false));

        // This row appears only when the record carries a fiscalization type. If PaymentsProvider
        // lists this payment id as non-fiscal, the type is replaced with FiscalizationType.NUN on
        // the passed-in detail object itself, so the change is seen by every holder of that
        // object.
        if(pm.fiscalization != null){
            boolean noPrint = PaymentsProvider.getInstance(getContext()).isNonFiscal(String.valueOf(pm.id));
            if(noPrint)
                pm.fiscalization = FiscalizationType.NUN;
            mainBox.addView(Builder.create(getContext(), getContext().getString(R.string.fiscalizationed), pm.fiscalization.toString(getContext()), false));
        }
    }

    @Override
    public void onClick(OnClickListener click) {
    }
}
