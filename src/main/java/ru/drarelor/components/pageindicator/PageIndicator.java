/*
 * Contract for a ViewPager page indicator that gets page-change events itself and can pass them on
 * to another listener.
 */
package ru.drarelor.components.pageindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void notifyDataSetChanged();

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
