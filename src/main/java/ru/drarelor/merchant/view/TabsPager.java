/*
 * Base for activities that show tabs in a ViewPager with a TabPageIndicator. Subclasses supply
 * CONTENT, whose order gives the page order; the adapter serves each tab's fragment and title from
 * it. Selecting a page refreshes that tab's fragment and records its index, and onActivityResult
 * uses that index to forward results to the current tab's fragment.
 */
package ru.drarelor.merchant.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import ru.drarelor.components.pageindicator.TabPageIndicator;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;

public abstract class TabsPager extends AActivity {

	protected ContentTab[] CONTENT;
	/**
	 * Stays -1 until a page is selected; results arriving before that are only logged.
	 */
	private int pageIndex = -1;

	/**
	 * Tab opened first; subclasses override to start on another tab.
	 */
	protected int getSelectedItemId(){return 0;}
	
	class TabsAdapter extends FragmentPagerAdapter {
        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
    		// The modulo keeps the position within the array, e.g. with 3 tabs position 4 maps to
    		// tab 1.
    		return CONTENT[position % CONTENT.length].fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
    		return CONTENT[position % CONTENT.length].title;
        }

        @Override
        public int getCount() {
    		return CONTENT != null ? CONTENT.length : 0;
        }
    }
	
	@Override
	protected void create() {
        FragmentPagerAdapter adapter = new TabsAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Ignores indices beyond CONTENT and a missing CONTENT, leaving pageIndex
				// unchanged.
				if (CONTENT != null && index < CONTENT.length) {
					CONTENT[index].fragment.update();
					pageIndex = index;
				}	
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
        indicator.setViewPager(pager);
		// Selects the starting tab once the pager is attached to the indicator.
		indicator.onPageSelected(getSelectedItemId());
	}

	@Override
	protected int getLayout() {
		return R.layout.tabs_pager;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResultLog(requestCode, resultCode, data);

        if (CONTENT != null && pageIndex >= 0 && pageIndex < CONTENT.length) {
            // strip the fragment index bits added by the support library
            int originalRequest = requestCode & 0x0000FFFF;
            // Example: a request code of 0x00020005 reaches the fragment as 5.
            CONTENT[pageIndex].fragment.onActivityResult(originalRequest, resultCode, data);
        } else {
            Logger.log("unknown page!");
        }
	}

	public static class ContentTab {

		public String title;
		public APagerFragment fragment;

		public ContentTab(String title, APagerFragment fragment) {
			super();
			this.title = title;
			this.fragment = fragment;
		}
	}
}
