/*
 * Supplies a pager's page count and an icon resource id for each page index.
 */
package ru.drarelor.components.pageindicator;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
