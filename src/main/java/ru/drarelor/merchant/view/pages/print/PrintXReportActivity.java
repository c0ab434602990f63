/*
 * Prints an X report. The Report comes from the intent extra "receipt4print". An optional
 * "logo_header" drawable is loaded, and the company details from settings go with it to
 * printReport, along with the text that ReportUtils builds. When printing is over, nextStep closes
 * the screen.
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

public class PrintXReportActivity extends APrintActivity {

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.print_x_report);
	}

	@Override
	protected boolean isReceiptLocal() {
		return false;
	}

	@Override
	protected void print() {
		// This is read before the state changes, yet the check for null comes only after the state
		// is set to printing and the logo is loaded.
		Report report = getIntent().getParcelableExtra("receipt4print");

		setCurrentState(State.printing);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Without this, decodeResource would scale the bitmap for screen density. With it, the
		// logo keeps its stored pixel size for the printer.
		o.inScaled=false;
		Bitmap logo = null;
		int img = getResources().getIdentifier(
                "logo_header", "drawable", getPackageName());
		// getIdentifier returns 0 when no drawable of that name exists, so the logo stays null and
		// printing goes on without it.
		if(img > 0) {
            logo = BitmapFactory.decodeResource(getActivity().getResources(),
                    img, o);
        }
		Logger.log((logo == null ? "logo is null" : ("logo size " + logo.getHeight() + "x" + logo.getWidth())));
		// With no report nothing is printed. Only a long notice is shown.
		if (report == null) {
			Notify.showLong(getActivity(), "Отчет не загружен");
		} else
			printReport(logo, settings.getCompany(),
					settings.getCompanyAddress(), settings.getPhone(),
                    settings.getINN(),
					ReportUtils.generateXReport(getApplicationContext(), report));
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
