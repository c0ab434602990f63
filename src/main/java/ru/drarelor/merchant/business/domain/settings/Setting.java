/*
 * Plain holder for one settings entry: labels, checked flag and its SettingType.
 */
package ru.drarelor.merchant.business.domain.settings;

public class Setting {
	public String title;
	public String name;
	public String desc;
	public boolean checked;
	public SettingType type;
}
