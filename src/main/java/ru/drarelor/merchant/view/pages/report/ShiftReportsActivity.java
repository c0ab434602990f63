/*
 * Shows the history of shifts in a list and lets the user print one shift's Z-report. Creation
 * starts the base class's asynchronous request. sendToService fetches the shifts using the device
 * id and the stored hash, and successResult either fills the list or shows the empty-list view.
 * Tapping a shift opens the print screen only when the printer is configured.
 */
package ru.drarelor.merchant.view.pages.report;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Date;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.report.ShiftReportsResponse;
import ru.drarelor.merchant.business.services.ReportService;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class ShiftReportsActivity extends AAsyncActivity {

	@Override
	protected void create() {
		execute();	
	}

	@Override
	public void showProgress() {
		WaitAlert.show(null, getString(R.string.please_wait),getActivity());
	}

	@Override
	public void dismissProgress() {
		WaitAlert.hide();
	}
	
	
	@Override
	public ResponseBase sendToService(Object... requestParams) {
		ReportService reportService = new ReportService(getApplicationContext());
		// The hash comes from HashStore.getHash, which reads the "Pin" extra from this activity's
		// intent.
		return reportService.getZReport(settings.getDeviceId(), HashStore.getHash(getActivity()));
	}

	@Override
	public void successResult(ResponseBase baseResponse) {
		ShiftReportsResponse response = (ShiftReportsResponse) baseResponse;
		ListView lv = (ListView)findViewById(R.id.listView);
		if(response.shifts != null && response.shifts.size() != 0) {
			
				lv.setVisibility(View.VISIBLE);
			findViewById(R.id.emptyList).setVisibility(View.GONE);
			ListAdapter adapter = lv.getAdapter();
			// The adapter and its click handler are created only once; a later result reuses the
			// same adapter and only replaces its data.
			if(adapter == null) {
				adapter = new ShiftReportAdapter(getApplicationContext(),new OnClickItemShiftReport() {
					
					@Override
					public void onClick(Date date) {
						// Without the configured printer, an alert is shown instead and nothing is
						// printed.
						if (settings.isDpp250Configured()) {
							ViewLocator.goToPrintZReport(getActivity(), date);
						} else {
							Alert.show(getString(R.string.attention), getString(R.string.connect_printer_for_print_report), getString(R.string.ok), null, getActivity());
						}
					}
				});
				lv.setAdapter(adapter);
			}
			
			((ShiftReportAdapter)adapter).setData(response.shifts);
		}else {
			// A null or empty shift list hides the list and shows the emptyList view instead.
			lv.setVisibility(View.GONE);
			findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected String getTopBarTitle() {
		return getString(R.string.history_shift);
	}

	@Override
	protected int getLayout() {
		return R.layout.list_with_title_act;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

}
