/*
 * Builds a grid menu of payment screens. create() fills the shared items list in display order,
 * adding the two cash entries only when the settings report cash as available. It then attaches a
 * PaymentsAdapter that inflates one view per item and caches it. Each view's text carries its
 * item's click listener, which opens either the payment type menu or the payments list filtered by
 * a StatisticType through ViewLocator.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;

public class PaymentsMenuActivity extends ALocationActivity {

    /**
     * Shared by create() and the adapter, where list index equals grid position; it must be
     * complete before the adapter is built.
     */
    private List<Item> items = new ArrayList<Item>();

    @Override
    protected void create() {
        items.add(new Item( R.string.payments_menu, R.drawable.map, new View.OnClickListener() {
            public void onClick(View arg0) {
                ViewLocator.goToPaymentTypeMenu(getActivity());
            }
        }));
        // With cash available the grid shows five entries, without it three; the cash entries keep
        // their place after their non-cash counterparts.
        if (settings.isCashAvailable()) {
            items.add(new Item(R.string.payments_cash_menu, R.drawable.receipt_icon, new View.OnClickListener() {
                public void onClick(View v) {
                    ViewLocator.goToPayments(getActivity(), StatisticType.cash);
                }
            }));
        }
        items.add(new Item(R.string.refund, R.drawable.warrow_r, new View.OnClickListener() {
            public void onClick(View v) {
                ViewLocator.goToPayments(getActivity(), StatisticType.refunds);
            }
        }));
        if (settings.isCashAvailable()) {
            items.add(new Item(R.string.refunds_cash, R.drawable.warrow_r, new View.OnClickListener() {
                public void onClick(View v) {
                    ViewLocator.goToPayments(getActivity(), StatisticType.cashrefunds);
                }
            }));
        }
        items.add(new Item(R.string.chargeback, R.drawable.wclaims, new View.OnClickListener() {
            public void onClick(View v) {
                ViewLocator.goToPayments(getActivity(), StatisticType.chargeback);
            }
        }));


        // The adapter is created only after all items are added, because it sizes its view cache
        // from items.size() at construction; items added later would never be counted or shown.
        GridView gridView = (GridView) findViewById(R.id.pay_menu_gridview);
        assert gridView != null;
        gridView.setAdapter(new PaymentsAdapter());
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.operations);
    }

    private class Item {
        public int titleId;
        public int iconId;
        public View.OnClickListener listener;

        public Item(int titleId, int iconId, View.OnClickListener listener) {
            this.titleId = titleId;
            this.iconId = iconId;
            this.listener = listener;
        }
    }

    private class PaymentsAdapter extends BaseAdapter {

        /**
         * Fixes the count at construction; getCount() reports this length rather than the live
         * list size.
         */
        private View[] itemViews = new View[items.size()];

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public int getCount() {
            return itemViews.length;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is ignored, so recycled views are never reused; the cache below keeps the
         * same view object for each position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // item views are built once and cached per position
            if (itemViews[position] != null) {
                return itemViews[position];
            }

            final View v = inflater.inflate(R.layout.pay_menu_item, parent, false);
            TextView tv = (TextView) v.findViewById(R.id.pay_menu_item_tv);
            Item item = items.get(position);
            tv.setText(getText(item.titleId));
            // Keeps the text view's existing top, right and bottom compound drawables and replaces
            // only the left one with the item icon at its intrinsic size.
            Drawable[] d = tv.getCompoundDrawables();
            Drawable dd = getResources().getDrawable(item.iconId);
            tv.setCompoundDrawablesWithIntrinsicBounds(dd, d[1], d[2], d[3]);
            // The listener sits on the TextView, so taps are handled by the item text rather than
            // by the grid's item click mechanism.
            tv.setOnClickListener(item.listener);

            itemViews[position] = v;
            return v;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.pay_menu;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
