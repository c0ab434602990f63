/*
 * create() starts the request as soon as the screen opens. sendToService picks one of three
 * ReportService calls by the reportType extra and passes the device id, the stored hash and a
 * date. successResult copies the launching intent, adds the report and opens the X or Z print
 * screen. On error, the handler given to the inherited errorResult finishes this screen. No field
 * keeps the report type; getReportType reads it from the intent each time it is needed.
 */
package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.Date;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.report.ReportResponse;
import ru.drarelor.merchant.business.services.ReportService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Gets a report from the server by the reportType extra (X report, Z report, or closing the shift,
 * which answers with its Z report) and hands it to the report print screen as "receipt4print".
 */
public class GenerateReportActivity extends AAsyncActivity {

    @Override
    protected void create() {
        execute();
    }

    /**
     * Read from the intent on every call, so sendToService, successResult and getTopBarTitle all
     * act on the same type while the extra stays unchanged.
     */
    private PrintedReceiptType getReportType() {
        return PrintedReceiptType.fromString(getIntent().getStringExtra(Extras.reportType));
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        ReportService service = new ReportService(getApplicationContext());
        // The shift history passes a shift's date; the settings actions pass now or nothing.
        Serializable extra = getIntent().getSerializableExtra(Extras.dateTime);
        // A missing extra, or one that is not a Date, falls back to the current moment.
        Date date = extra instanceof Date ? (Date) extra : new Date();
        String hash = HashStore.getHash(getActivity());
        if (PrintedReceiptType.x_report.equals(getReportType())) {
            return service.printXReport(settings.getDeviceId(), hash, date);
        } else if (PrintedReceiptType.close_shift.equals(getReportType())) {
            return service.closeShift(settings.getDeviceId(), hash, date);
        }
        // Any type that is neither x_report nor close_shift falls through to the Z report.
        return service.printZReport(settings.getDeviceId(), hash, date);
    }

    @Override
    public void successResult(ResponseBase response) {
        // Copying the launching intent keeps reportType and dateTime for the print screen. The
        // cast requires that each of the three service calls answers with a ReportResponse.
        Intent intent = new Intent(getIntent());
        intent.putExtra("receipt4print", ((ReportResponse) response).report);
        // Only x_report opens the X screen; close_shift and z_report both open the Z screen.
        intent.setClass(getActivity(), PrintedReceiptType.x_report.equals(getReportType())
                ? PrintXReportActivity.class : PrintZReportActivity.class);
        startActivityForResult(intent, ViewLocator.payment_result_code);
    }

    @Override
    public void errorResult(ResponseBase response) {
        // The handler finishes this screen after the inherited errorResult has dealt with the
        // response, so no report screen is opened on error.
        errorResult(response, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                finish();
            }
        });
    }

    @Override
    public void showProgress() {
        WaitAlert.show(null, getString(R.string.please_wait), getActivity());
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    protected String getTopBarTitle() {
        // Only x_report gets the X title; close_shift and every other type show the Z report
        // title.
        return getString(PrintedReceiptType.x_report.equals(getReportType()) ? R.string.print_x_report : R.string.print_z_report);
    }

    @Override
    protected int getLayout() {
        return R.layout.print_print_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
