package ru.drarelor.merchant.view.pages.print;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.pages.print2.AEcrActivity;

/**
 * Prints a document laid out on this device (a report from the server) as plain text on the
 * configured printer: a header from the company's details, then the subclass's lines. Printing
 * starts once the printer manager is up, and again after the printer has been set up.
 */
public abstract class APrintActivity extends AEcrActivity {

    /**
     * waiting until printing starts, printing while a document is out, printed after success. Only
     * printing makes Back ask before leaving.
     */
    public enum State {waiting, printing, printed}

    private State state = State.waiting;

    protected abstract void print();

    /**
     * True when the document is made on this device and gets the app's own receipt number.
     */
    protected abstract boolean isReceiptLocal();

    @Override
    protected void create() {
        super.create();
        // The state is reset before any print. With no printer device nothing prints here; the
        // result of the printer setup (CONNECTING_TO_FP) starts printing instead.
        setCurrentState(State.waiting);
        if (bluetoothDevice != null) {
            print();
        }
    }

    protected void setCurrentState(State state) {
        Logger.log("APrintActivity state " + state);
        this.state = state;
        // The progress text follows the state; anything other than printing or printed shows
        // "please wait".
        inProgress(getString(state == State.printing ? R.string.printing
                : state == State.printed ? R.string.report_printed : R.string.please_wait));
    }

    protected void printReport(Bitmap logo, String company, String address, String phone, String inn, ArrayList<String> lines) {
        // The printers print text only, so the logo is not sent.
        StringBuilder text = new StringBuilder();
        // A null detail is skipped without leaving a blank line; the rest keep their order.
        for (String header : new String[]{company, address, phone}) {
            if (header != null) text.append(header).append('\n');
        }
        if (inn != null) text.append(getString(R.string.print_inn, inn)).append('\n');
        // incReceiptNumber() is called once per document and before the print is sent, so a print
        // that then fails has still called it.
        if (isReceiptLocal()) {
            text.append(getString(R.string.receipt_number)).append(' ').append(settings.incReceiptNumber()).append('\n');
        }
        for (String line : lines) {
            text.append(line).append('\n');
        }
        TerminalReceipt4Print document = new TerminalReceipt4Print();
        document.text = text.toString();
        bluetoothDevice.print(document);
    }

    @Override
    public void inProgress(String message) {
        ((TextView) findViewById(R.id.printProgressInfo)).setText(message);
    }

    @Override
    public void success(String message) {
        Logger.log("APrintActivity - success " + message);
        setCurrentState(State.printed);
        Alert.show(getString(R.string.attention), getString(R.string.report_printed), getString(R.string.ok), new Handler() {
            public void handleMessage(Message msg) {
                // Moves on only after the user closes the alert.
                nextStep();
            }
        }, getActivity());
    }

    @Override
    public void error(int code, String message) {
        // Back to waiting, so after an error Back no longer asks to stop printing.
        setCurrentState(State.waiting);
        super.error(code, message);
    }

    @Override
    protected void printCanceled() {
        finishActivity();
    }

    protected void finishActivity() {
        // Always ends with the success code, also when printing was cancelled or stopped by the
        // user.
        ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while printing asks first; "yes" ends the screen, "no" keeps printing.
        if (keyCode == KeyEvent.KEYCODE_BACK && state == State.printing) {
            ConfirmAlert.show(getString(R.string.attention), getString(R.string.confirm_stop_printing), getString(R.string.yes), getString(R.string.no), new Handler() {
                public void handleMessage(Message msg) {
                    finishActivity();
                }
            }, null, getActivity());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back from the printer setup (AEcrActivity.configurePrinter) prints again; other results end
     * the screen as AActivity does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CONNECTING_TO_FP) {
            startPrinterManager();
            // If there is still no device after the setup, nothing prints and the screen stays
            // waiting.
            if (bluetoothDevice != null) {
                print();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.print_print_act;
    }
}
