/*
 * Hosts the settings screen in R.id.content. create only logs, and on every resume a new
 * SettingsFragment is added, or replaces the one already there, so the page is rebuilt each time
 * the activity comes back.
 */
package ru.drarelor.merchant.view.pages.settings;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.ALocationActivity;

public class SettingsActivity extends ALocationActivity {


    @Override
    protected void create() {
        Logger.log("SettingsActivity create");

    }


    @Override
    protected void onPostResume() {
        super.onPostResume();

        FragmentManager fm = getSupportFragmentManager();
        // The first resume adds the fragment; later resumes replace it, so the container keeps a
        // single settings fragment.
        if (fm.findFragmentById(R.id.content) == null) {
            Logger.log("SettingsActivity add fragment");
            fm.beginTransaction().add(R.id.content, SettingsFragment.newInstance()).commit();

        } else {
            Logger.log("SettingsActivity replace fragment");
            fm.beginTransaction().replace(R.id.content, SettingsFragment.newInstance()).commit();
        }
    }

    @Override
    protected String getTopBarTitle() {
        return this.getString(R.string.settings_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_stack_title;

    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
