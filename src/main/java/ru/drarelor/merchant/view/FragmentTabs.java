/*
 * Shows one fragment per tab: the TabHost gets an empty view for each tab, and onTabChanged swaps
 * fragments in the realtabcontent container, detaching the previous one and attaching or creating
 * the one for the new tab. The tab tag is the StatisticType name, which is how a tab maps back to
 * its list type.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.IDrawableMapper;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.view.pages.statistic.PaymentsFragmentStack;

/**
 * Card payments in three tabs, approved, declined and voided, with this build's tab icons; each
 * tab is a history list fragment, and the tabs share the period chosen in the calendar.
 */
public class FragmentTabs extends AActivity implements TabHost.OnTabChangeListener {

    private Fragment current;

    @Override
    protected void create() {
        // The icon selectors come from the application's mapper, so the application class must
        // implement IApp or this cast throws.
        IDrawableMapper drawables = ((IApp) getApplication()).getIDrawableMapper();
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        // Set first, so adding the first tab shows its list.
        tabHost.setOnTabChangedListener(this);
        addTab(tabHost, StatisticType.approved, R.string.history_approved, drawables.getTabApproveSelector());
        addTab(tabHost, StatisticType.declined, R.string.history_declined, drawables.getTabDeclinedSelector());
        addTab(tabHost, StatisticType.voided, R.string.history_voided, drawables.getTabVoidedSelector());
    }

    private void addTab(TabHost tabHost, StatisticType type, int title, int icon) {
        // The tag must stay the enum name: onTabChanged turns it back with StatisticType.valueOf,
        // which throws on any other string.
        tabHost.addTab(tabHost.newTabSpec(type.name()).setIndicator(getString(title), getResources().getDrawable(icon))
                .setContent(new TabHost.TabContentFactory() {
                    @Override
                    public View createTabContent(String tag) {
                        // An empty placeholder; the list itself is the fragment put into
                        // realtabcontent, not this view.
                        return new View(FragmentTabs.this);
                    }
                }));
    }

    @Override
    public void onTabChanged(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detach keeps the fragment in the manager with its state, so returning to the tab
        // reattaches it instead of creating it again.
        if (current != null) ft.detach(current);
        current = fm.findFragmentByTag(tag);
        if (current == null) {
            current = PaymentsFragmentStack.PaymentsFragment.newInstance(StatisticType.valueOf(tag));
            ft.add(R.id.realtabcontent, current, tag);
        } else {
            ft.attach(current);
        }
        ft.commit();
        // Runs the swap at once, so the fragment is in place before the next tab change looks it
        // up by tag.
        fm.executePendingTransactions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultLog(requestCode, resultCode, data);
        // Only the calendar answers here; its period replaces the current one and the list reloads
        // on resume.
        if (resultCode == RESULT_OK && data != null) getIntent().putExtras(data);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.payments_menu);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tabs;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
