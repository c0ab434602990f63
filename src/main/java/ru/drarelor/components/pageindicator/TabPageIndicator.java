/*
 * Builds one TextView tab per adapter page and keeps the tab colours in step with the pager.
 * setViewPager makes this view the pager's page change listener and builds the tabs, so it must
 * come before notifyDataSetChanged or setCurrentItem. A listener set with setOnPageChangeListener
 * receives the events forwarded from here. Tab clicks and pager swipes both end in onPageSelected,
 * where the selected field makes sure each change is marked and forwarded once.
 */
package ru.drarelor.components.pageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;

/**
 * A row of tabs, one per page of a ViewPager (titles, and icons from an IconPagerAdapter).
 * Clicking a tab shows its page; the page shown marks its tab and is passed on to the listener.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * -1 matches no page, so the first page reported is always handled.
     */
    private int selected = -1;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        pager = view;
        // A ViewPager holds a single such listener, so this replaces any set before. Outside code
        // should register through this view's setOnPageChangeListener instead.
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // The tabs are rebuilt from scratch, so call this again whenever the adapter's page count
        // or titles change.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) getResources().getDimension(R.dimen.tab_padding_top);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            if (adapter instanceof IconPagerAdapter) {
                tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // selected is not touched here, so a rebuild restores the colours without forwarding a
        // page event.
        markTabs(pager.getCurrentItem());
    }

    private void markTabs(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because every child added in notifyDataSetChanged is a TextView.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(getResources().getColor(i == position ? R.color.accent : R.color.light_grey));
            tab.setTextColor(getResources().getColor(i == position ? R.color.white : R.color.black));
        }
    }

    @Override
    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
        // Trace from page 0: pager.setCurrentItem(2) makes the pager report page 2, which marks
        // the tabs and forwards the event. This call then finds selected already at 2 and returns.
        // It still matters when the pager reports nothing, for example because it was already on
        // that page.
        onPageSelected(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        // The pager reports the page again when setCurrentItem moves it; it is handled once.
        if (position == selected) {
            return;
        }
        selected = position;
        markTabs(position);
        // Checked first so that a change the pager itself reported does not set the page again.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
