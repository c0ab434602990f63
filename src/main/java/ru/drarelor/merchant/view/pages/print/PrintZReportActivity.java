/*
 * Prints a Z report. The Report comes from the intent extra "receipt4print", and
 * ReportUtils.generateZReport builds its text. The optional "logo_header" drawable and the company
 * details from settings go with it to printReport. nextStep closes the screen after printing.
 */
package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.report.Report;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.view.pages.report.ReportUtils;

public class PrintZReportActivity extends APrintActivity {

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.print_z_report);
	}

	@Override
	protected boolean isReceiptLocal() {
		return false;
	}

	@Override
	protected void print() {

		Report report = getIntent().getParcelableExtra("receipt4print");

		// The printing state is set before the report is checked, so it is also set when the
		// report is missing.
		setCurrentState(State.printing);

		BitmapFactory.Options o = new BitmapFactory.Options();
		// Keeps the logo at its stored pixel size. Without this, the decoder would scale it for
		// screen density before it goes to the printer.
		o.inScaled=false;
		Bitmap logo = null;
		int img = getResources().getIdentifier(
                "logo_header", "drawable", getPackageName());
		// A result of 0 from getIdentifier means no such drawable, so a null logo is passed on.
		if(img > 0) {
            logo = BitmapFactory.decodeResource(getActivity().getResources(),
                    img, o);
        }

		Logger.log((logo == null ? "logo is null" : ("logo size " + logo.getHeight() + "x" + logo.getWidth())));

		// A missing report only shows a long notice. Nothing is sent to the printer.
		if (report == null)
			Notify.showLong(getActivity(), "Отчет не загружен");
		else
			printReport(logo, settings.getCompany(),
                    settings.getCompanyAddress(), settings.getPhone(),
                    settings.getINN(),
					ReportUtils.generateZReport(getApplicationContext(), report));
	}

	@Override
	public void nextStep() {
		finishActivity();
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

}
