// Stand-in for the Bluetooth fiscal printers' driver libraries (ATOL and SHTRIH), which can't be
// had here. The PrinterManager classes that DeviceModel names for them extend this class.
package ru.drarelor.lib.print.standin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import ru.drarelor.lib.print.CommonPrinterErrors;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.IPrinterManager;
import ru.drarelor.lib.print.R;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.print.Receipt;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptInfo;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * A printer that "prints" by appending each document as text to printer-MODEL.txt in the app's
 * files folder (see getOutput). Its memory (running receipt and document numbers, the shift and
 * its sums, the shift's journal) is kept in its own preferences file; its pairing is kept through
 * DeviceSettings. It opens a shift with the first receipt and refuses receipts once
 * the shift is older than 24 hours, until it is closed. Listeners hear back on the main thread.
 */
public abstract class StandInPrinter implements IPrinterManager {

    private static final long SHIFT_MILLIS = 24L * 60 * 60 * 1000;
    private final DeviceModel model;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity context;
    private IBluetoothDeviceListener listener;

    protected StandInPrinter(DeviceModel model) {
        this.model = model;
    }

    public static File getOutput(Context context, DeviceModel model) {
        return new File(context.getFilesDir(), "printer-" + model.getId() + ".txt");
    }

    @Override
    public void setContext(Activity context) {
        this.context = context;
    }

    @Override
    public void setOnPrinterListener(IBluetoothDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the device search (PrinterSearchActivity), which answers the activity's request 1 with
     * SetupActivity.DEVICE_SETTINGS; needs at least one paired device.
     */
    @Override
    public void setup(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = adapter != null && adapter.isEnabled() ? adapter.getBondedDevices() : null;
        if (paired == null || paired.isEmpty()) {
            error(CommonPrinterErrors.EC_HARDWARE, CommonPrinterErrors.EM_HARDWARE);
            return;
        }
        inProgress(activity.getString(R.string.please_wait));
        Intent intent = new Intent(activity, PrinterSearchActivity.class);
        intent.putParcelableArrayListExtra(PrinterSearchActivity.DEVICES, new ArrayList<>(paired));
        activity.startActivityForResult(intent, 1);
    }

    /**
     * settings is "address;name" from the device search, or the address alone with the name as
     * the second argument.
     */
    @Override
    public void tryConnect(String settings, String name) {
        String[] parts = settings.split(";", 2);
        if (name == null) name = parts.length > 1 ? parts[1] : model.getName();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Unlike a driver for a real printer, no link to the device is opened here: only the
        // Bluetooth state and the address's format are checked, so any well-formed address of the
        // right form is saved and reported as connected.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(parts[0])) {
            error(CommonPrinterErrors.EC_HARDWARE, CommonPrinterErrors.EM_HARDWARE);
            return;
        }
        DeviceSettings.saveDeviceSettings(context, model, parts[0], name);
        DeviceSettings.saveDeviceStatus(context, model, statusText());
        success(context.getString(R.string.device_connected));
    }

    @Override
    public void tryDisconnect(String settings, String deviceManagerClass) {
        DeviceSettings.forgotEcrConfiguration(context);
        success(context.getString(R.string.device_disconnected));
    }

    @Override
    public void status() {
        if (ready(false)) {
            // The status comes only from this class's preferences file, never from a device, and
            // statusText always reports the printer as fiscalized with paper, where a real
            // printer's state can differ.
            DeviceSettings.saveDeviceStatus(context, model, statusText());
            success(context.getString(R.string.device_status_updated));
        }
    }

    /**
     * Drops the stored status; the pairing itself is forgotten by the caller.
     */
    @Override
    public void clearSettings() {
        DeviceSettings.saveDeviceStatus(context, model, null);
    }

    @Override
    public void destroy() {
        Logger.log(model.getName() + " stand-in: connection released");
    }

    @Override
    public void printBuy(Receipt receipt) {
        printReceipt(receipt, "SALE", false);
    }

    @Override
    public void printRefund(Receipt receipt) {
        printReceipt(receipt, "REFUND", true);
    }

    private void printReceipt(Receipt r, String title, boolean refund) {
        StringBuilder pay = new StringBuilder();
        if (PaymentType.cash.equals(r.paymentType)) {
            double given = r.credit != null && r.credit > 0 ? r.credit : r.sum;
            pay.append("CASH ").append(money(given)).append("\nCHANGE ").append(money(given - r.sum)).append('\n');
        } else {
            pay.append("CARD").append(r.cardType != null ? " " + r.cardType : "")
                    .append(r.lastDigits != null ? " ****" + r.lastDigits : "").append('\n');
        }
        if (r.transactionId != null) pay.append("PAYMENT ").append(r.transactionId).append('\n');
        receipt(title, refund, "", r.items, r.sum, pay.toString());
    }

    @Override
    public void printCompleteReceipt(ReceiptType type, Receipt4Print r) {
        boolean refund = type != ReceiptType.card && type != ReceiptType.cash;
        boolean card = type == ReceiptType.card || type == ReceiptType.refundCard || type == ReceiptType.voidCard;
        String head = (r.company != null ? r.company + "\n" : "") + (r.inn != null ? "INN " + r.inn + "\n" : "")
                + (r.cashier != null ? "CASHIER " + r.cashier + "\n" : "");
        receipt(refund ? "REFUND" : "SALE", refund, head, r.items, r.amount,
                (card ? "CARD" : "CASH") + "\nSERVER RECEIPT " + r.num + "\nPAYMENT " + r.tId + "\n");
    }

    private void receipt(String title, boolean refund, String head, ArrayList<ReceiptItem> items, double sum, String tail) {
        if (!ready(true)) return;
        SharedPreferences memory = memory();
        boolean closed = memory.getLong("opened", 0) == 0;
        int number = memory.getInt("receipt", 0) + 1;
        String kind = refund ? "refunds" : "sales";
        memory.edit().putInt("shift", memory.getInt("shift", 0) + (closed ? 1 : 0))
                .putLong("opened", closed ? System.currentTimeMillis() : memory.getLong("opened", 0))
                .putInt("receipt", number).putInt(kind, memory.getInt(kind, 0) + 1)
                .putLong(kind + "Sum", memory.getLong(kind + "Sum", 0) + Math.round(sum * 100))
                .putString("journal", memory.getString("journal", "") + "RECEIPT " + number + " " + title + " " + money(sum) + "\n")
                .apply();
        StringBuilder text = new StringBuilder(head);
        if (items != null) {
            for (ReceiptItem item : items) {
                text.append(item.desc).append("\n  ").append(item.count).append(" x ").append(money(item.amount)).append('\n');
            }
        }
        text.append("TOTAL ").append(money(sum)).append('\n').append(tail).append("RECEIPT ").append(number).append('\n');
        if (output(title, text.toString())) success(context.getString(R.string.receipt_printed));
    }

    @Override
    public void print(TerminalReceipt4Print receipt) {
        if (ready(false) && output("SLIP", receipt.text)) success(context.getString(R.string.receipt_printed));
    }

    @Override
    public void printXReport() {
        if (ready(false) && output("X REPORT", totals())) success(context.getString(R.string.report_printed));
    }

    @Override
    public void printEJDayReport() {
        if (ready(false) && output("EJ DAY REPORT", memory().getString("journal", ""))) success(context.getString(R.string.report_printed));
    }

    @Override
    public void printEJDayTotal() {
        if (ready(false) && output("EJ DAY TOTAL", totals())) success(context.getString(R.string.report_printed));
    }

    /**
     * Prints the Z report and closes the shift; the next receipt opens the next one.
     */
    @Override
    public void closeSession() {
        if (ready(false) && output("Z REPORT", totals())) {
            memory().edit().putLong("opened", 0).putInt("sales", 0).putInt("refunds", 0)
                    .putLong("salesSum", 0).putLong("refundsSum", 0).putString("journal", "").apply();
            success(context.getString(R.string.report_printed));
        }
    }

    @Override
    public ReceiptInfo getReceiptInfo() {
        SharedPreferences memory = memory();
        return new ReceiptInfo(0, FiscalizationType.fromString(model.getId()), serial(), new Date(memory.getLong("printed", 0)),
                true, true, memory.getInt("shift", 0), memory.getInt("receipt", 0), memory.getInt("doc", 0));
    }

    private String totals() {
        SharedPreferences memory = memory();
        long sales = memory.getLong("salesSum", 0), refunds = memory.getLong("refundsSum", 0);
        return "SHIFT " + memory.getInt("shift", 0) + (memory.getLong("opened", 0) > 0 ? " OPEN" : " CLOSED")
                + "\nSALES " + memory.getInt("sales", 0) + " " + money(sales / 100.)
                + "\nREFUNDS " + memory.getInt("refunds", 0) + " " + money(refunds / 100.)
                + "\nBALANCE " + money((sales - refunds) / 100.) + "\n";
    }

    private String statusText() {
        SharedPreferences memory = memory();
        return "fr_fiscalizated: yes\nserial_number: " + serial()
                + "\nsession: " + memory.getInt("shift", 0)
                + "\nsession_is_open: " + (memory.getLong("opened", 0) > 0 ? "yes" : "no")
                + "\nreceipt_number: " + memory.getInt("receipt", 0)
                + "\ndoc_number: " + memory.getInt("doc", 0) + "\npaper: yes";
    }

    /**
     * Reports why the printer can't take a job: not set up, Bluetooth off, or (for a receipt) a shift over
     * 24 hours old.
     */
    private boolean ready(boolean receipt) {
        long opened = memory().getLong("opened", 0);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!DeviceSettings.isDeviceConfigured(context, model)) {
            error(CommonPrinterErrors.EC_NEED_CONFIGURATION, CommonPrinterErrors.EM_NEED_CONFIGURATION);
        } else if (adapter == null || !adapter.isEnabled()) {
            error(CommonPrinterErrors.EC_HARDWARE, CommonPrinterErrors.EM_HARDWARE);
        } else if (receipt && opened > 0 && System.currentTimeMillis() - opened > SHIFT_MILLIS) {
            error(CommonPrinterErrors.EC_NEED_CLOSE_SESSION, CommonPrinterErrors.EM_NEED_CLOSE_SESSION);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Appends one document (header, body, document number) to the output file.
     */
    private boolean output(String title, String body) {
        inProgress(context.getString(R.string.printing));
        SharedPreferences memory = memory();
        int doc = memory.getInt("doc", 0) + 1;
        long now = System.currentTimeMillis();
        String text = model.getName() + " " + serial() + "\n" + title + "\n"
                + new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(now)) + "\n"
                + body + "DOC " + doc + "\n\n";
        Logger.log(model.getName() + " stand-in printed:\n" + text);
        try (FileWriter writer = new FileWriter(getOutput(context, model), true)) {
            writer.write(text);
        } catch (IOException e) {
            Logger.log(e);
            error(CommonPrinterErrors.EC_EXECUTION_ERROR, CommonPrinterErrors.EM_EXECUTION_ERROR);
            return false;
        }
        memory.edit().putInt("doc", doc).putLong("printed", now).apply();
        return true;
    }

    private String serial() {
        return model.getId().toUpperCase(Locale.US) + DeviceSettings.Prt.getAddress(context).replace(":", "");
    }

    private SharedPreferences memory() {
        return context.getSharedPreferences("printer-" + model.getId(), Context.MODE_PRIVATE);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private void inProgress(String message) {
        IBluetoothDeviceListener l = listener;
        mainHandler.post(() -> l.inProgress(message));
    }

    private void success(String message) {
        IBluetoothDeviceListener l = listener;
        mainHandler.post(() -> l.success(message));
    }

    private void error(int code, String message) {
        Logger.log(model.getName() + " stand-in error " + code + " " + message);
        IBluetoothDeviceListener l = listener;
        mainHandler.post(() -> l.error(code, message));
    }
}
