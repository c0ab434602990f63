/*
 * Prints a report on the Bluetooth printer as soon as the screen is created: an X report by
 * default, or one of two electronic journal day reports when the reportType extra names one, and
 * the top bar title follows the same choice. Progress and success messages are written into the
 * close_session layout's info text; on success an alert is shown and OK finishes the activity.
 * printCanceled() does nothing here.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.pages.print.PrintedReceiptType;

public class PrintXReportActivity extends AEcrActivity implements IBluetoothDeviceListener {
	
	@Override
	protected void create() {
		super.create();
		if (bluetoothDevice == null) return; // no printer: AEcrActivity has posted the setup prompt
        if(getIntent().hasExtra(Extras.reportType)){
            String s = getIntent().getStringExtra(Extras.reportType);
            // The extra is compared with the enum names as strings; an unknown value falls through
            // to the X report.
            if(PrintedReceiptType.ej_day_report.toString().equals(s)){
                bluetoothDevice.printEJDayReport();
                return;
            }else if(PrintedReceiptType.ej_day_total.toString().equals(s)){
                bluetoothDevice.printEJDayTotal();
                return;
            }
        }

		bluetoothDevice.printXReport();
	}
	
	@Override
	protected String getTopBarTitle() {
        if(getIntent().hasExtra(Extras.reportType)){
            String s = getIntent().getStringExtra(Extras.reportType);
            if(PrintedReceiptType.ej_day_report.toString().equals(s)){
                return getString(R.string.print_ej_day_report);
            }else if(PrintedReceiptType.ej_day_total.toString().equals(s)){
                return getString(R.string.print_ej_day_total);
            }
        }

		return getString(R.string.print_x_report);
	}
	
	@Override
	protected int getLayout() {
		return R.layout.close_session;
	}

	/**
	 * Writes a fixed text into the info view, then waits for the alert's OK before closing the
	 * screen.
	 */
	public void success(String text) {
		Logger.log("PrintXReportActivity === success");
		info("Отчет напечатан");
		Alert.show(getString(R.string.attention), getString(R.string.report_printed),
				getString(R.string.ok), new Handler() {
			public void handleMessage(Message msg) {
				finish();
			}
		}, getActivity());
		Logger.log("PrintXReportActivity success: " + text);
	}

	public void inProgress(String message) {
		Logger.log("CloseSessionActivity inProgress " + message);
		info(message);
	}
	
	private void info(String message) {
		// Assumes the current layout contains closeInfoText.
		TextView textView = (TextView) findViewById(R.id.closeInfoText);
		textView.setText(message);
	}

	@Override
	protected void printCanceled() {

	}
}
