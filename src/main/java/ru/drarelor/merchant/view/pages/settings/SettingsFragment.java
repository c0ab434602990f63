/*
 * Shows the settings list as a table that reloads from SettingsService each time the fragment
 * starts and whenever a row handler calls back through IUpdate. Rows are bound to a
 * SettingsCheckedHandler that holds this fragment, so row actions can trigger a rebuild.
 */
package ru.drarelor.merchant.view.pages.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import java.util.List;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingResponse;
import ru.drarelor.merchant.business.services.SettingsService;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.Builder;

public class SettingsFragment extends Fragment implements IUpdate {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        return inflater.inflate(R.layout.table, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
       start();
    }

    @Override
    public void start() {
        SettingsService service = new SettingsService(getActivity());
        // The service result is cast to SettingResponse, and its settings list feeds the table.
        SettingResponse response = (SettingResponse)service.load(new Settings(getActivity()));
        updateTable(response.settings);
    }


    private void updateTable(List<Setting> settings) {
            // Without a view, before onCreateView or after it is torn down, the call does nothing.
            if(getView() != null) {
                SettingsCheckedHandler handler = new SettingsCheckedHandler(getActivity(), this);
                    tableView().removeAllViews();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Width greater than height selects two columns; for example, 1920x1080 uses
                // fillDoubleTable and 1080x1920 uses fillTable.
                if(metrics.widthPixels > metrics.heightPixels){
                    Builder.fillDoubleTable(settings, tableView(), getActivity(), handler);
                } else {
                    Builder.fillTable(settings, tableView(), getActivity(), handler);
                }
            }
    }


    /**
     * Only valid while getView() is non-null, which updateTable checks first.
     */
    protected TableLayout tableView() {
        return (TableLayout)getView().findViewById(R.id.table);
    }
}
