/*
 * Builds the settings screen's tabs: a main tab always, plus a fiscalization tab when either
 * resource flag enables it.
 */
package ru.drarelor.merchant.view.pages.settings;

import android.app.Activity;
import android.content.Intent;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.view.TabsPager;

public class SettingsPager extends TabsPager {


	@Override
	protected void create() {
		// Both flags false gives one tab. Either flag true adds the fiscalization tab, giving two.
		if(!getResources().getBoolean(R.bool.settings_ecr_enable) && !getResources().getBoolean(R.bool.ofd_available))
		{
			CONTENT = new ContentTab[1];
			CONTENT[0] = new ContentTab(getString(R.string.main).toUpperCase(), GeneralSettings.newInstance());
		} else {
			CONTENT = new ContentTab[2];
			CONTENT[0] = new ContentTab(getString(R.string.main).toUpperCase(), GeneralSettings.newInstance());
			CONTENT[1] = new ContentTab(getString(R.string.fiscalization).toUpperCase(), FiscalSettings.newInstance());
		}
		super.create();
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.settings_title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The pager is itself the activity, so this returns itself.
	 */
	@Override
	protected Activity getActivity() {
		return this;
	}
}
