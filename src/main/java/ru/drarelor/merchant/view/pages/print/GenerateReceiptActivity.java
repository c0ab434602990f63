package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.print.Receipt4PrintResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4PrintResponse;
import ru.drarelor.merchant.business.services.ReportService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.pages.print2.EcommercePrintActivity;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Gets the receipt of an online payment from the server and hands it to the print screen as
 * "receipt4print" (the fiscal receipt, when the server fiscalizes through the OFD) or
 * "terminalReceipt4print" (the card slip). Otherwise, or when the server has none, the print
 * screen prints the payment from the extras, and the printer fiscalizes it.
 */
public class GenerateReceiptActivity extends AAsyncActivity {

    @Override
    protected void create() {
        // A payment counts as online only with a paymentId and no offline date-time; offline
        // payments are never fetched from the server.
        boolean online = getIntent().hasExtra(Extras.paymentId) && !getIntent().hasExtra(Extras.offlinePaymentDateTime);
        // For an online payment, the card slip is always fetched, but the fiscal receipt only when
        // the device is registered with the OFD. Every other case goes straight to printing.
        if (online && (ReceiptType.terminal.equals(getReceiptType()) || settings.getOFDRegStatus() == OFDStatus.REGISTERED)) {
            execute();
        } else {
            goToPrint();
        }
    }

    private ReceiptType getReceiptType() {
        return (ReceiptType) getIntent().getSerializableExtra("receiptType");
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        ReportService service = new ReportService(getApplicationContext());
        // String.valueOf takes the extra in whatever type it was stored, e.g. a long 42 gives
        // "42".
        String paymentId = String.valueOf(getIntent().getExtras().get(Extras.paymentId));
        if (ReceiptType.terminal.equals(getReceiptType())) {
            return service.getTerminalReceipt(paymentId, settings.getDeviceId(), HashStore.getHash(getActivity()));
        }
        return service.receipt4print(paymentId, settings.getDeviceId(), HashStore.getHash(getActivity()),
                getReceiptType(), def.entryPoint == EntryPoint.API3);
    }

    @Override
    public void successResult(ResponseBase response) {
        // The response type picks the extra name the print screen reads.
        if (response instanceof TerminalReceipt4PrintResponse) {
            getIntent().putExtra("terminalReceipt4print", ((TerminalReceipt4PrintResponse) response).terminalReceipt4Print);
        } else {
            getIntent().putExtra("receipt4print", ((Receipt4PrintResponse) response).receipt4Print);
        }
        goToPrint();
    }

    @Override
    public void errorResult(ResponseBase response) {
        // After the error alert the payment is still printed from the extras.
        errorResult(response, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                goToPrint();
            }
        });
    }

    @Override
    public void faultResult(ResponseBase response) {
        // A failed request also goes to printing, so the server never stops a receipt from being
        // printed.
        goToPrint();
    }

    /**
     * This app has no print screen in IntentCreator.getPrint, so the receipt goes to the print
     * screen of the printer manager; its result ends this screen too (AActivity).
     */
    private void goToPrint() {
        // A copy of this intent, so it carries every extra, including a receipt added in
        // successResult.
        Intent intent = new Intent(getIntent());
        intent.setClass(getActivity(), EcommercePrintActivity.class);
        startActivityForResult(intent, ViewLocator.payment_result_code);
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
        return getString(R.string.receipt);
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
