/*
 * Drives the receipt, report and setup flows against a printer class that writes whatever it
 * prints to one file per DeviceModel; printed() reads that file back for text checks. Helpers set
 * the scene. withPrinter pairs and saves the printer after activation, ofdRegistered marks the
 * device registered both in the backend's store and in Settings, and op stores an approved
 * operation. receiptAfter opens the receipt screens the way a payment screen does, and answer
 * waits for a dialog's text and clicks it. Tests then check the printed text, the numbers the
 * backend records on an operation or shift, and whether requests such as PutReceipt were sent at
 * all.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;

import backend.Store;
import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.CommonPrinterErrors;
import ru.drarelor.lib.print.SetupActivity;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.lib.print.standin.StandInPrinter;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgFiscalDataService;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.pages.print.GenerateReportActivity;
import ru.drarelor.merchant.view.pages.print.PrintedReceiptType;
import ru.drarelor.merchant.view.pages.print2.PrintXReportActivity;
import ru.drarelor.merchant.view.pages.print2.SetupBluetoothDeviceActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsCheckedHandler;

/**
 * Jobs of issue 11 on the printer stand-in (it writes what it prints to a file): setting up a
 * printer, fiscal receipts and their numbers, printing with its error paths, X/Z reports and
 * closing the shift, the shift history; and issue 12's cancel by an external caller
 * (apiCancelPayment).
 */
public class PrintTest extends AppTest {

    /** The ATOL printer paired and set up (as SetupActivity leaves it), the app activated; returns the menu. */
    Activity withPrinter() {
        // Pairing comes before activation, and the device settings are saved afterwards in the
        // "address;name" form SetupActivity returns, split here into model, address and name.
        pair("ATOL 30F");
        Activity menu = activate();
        DeviceSettings.saveDeviceSettings(app, DeviceModel.ATOL, ADDRESS, "ATOL 30F");
        return menu;
    }

    /** Makes the device registered in the OFD, on the server and in the app (as OFDRegStatusService leaves it). */
    void ofdRegistered() {
        // Sets both sides so the backend's devices and the app's stored status agree.
        backend.store.devices.forEach(d -> d.ofd = OFDStatus.REGISTERED);
        new Settings(app).setUp(Settings.Key.OfdRegStatus, OFDStatus.REGISTERED.getValue());
    }

    /** An approved operation of the device, as the payment calls keep it. */
    Store.Op op(Store.Kind kind, double amount, String desc) {
        // keep stores the operation in the backend's store as approved; the description is added
        // afterwards because keep takes none.
        Store.Op op = keep(kind, Store.State.approved, amount);
        op.description = desc;
        return op;
    }

    /** Goes to the receipt as a payment screen does, with the payment's extras on its own intent. */
    void receiptAfter(Activity screen, Store.Op op, PaymentType type, boolean slip) {
        // The payment id goes in as a string of op.id, and the amount as the operation's double.
        screen.getIntent().putExtra(Extras.paymentId, String.valueOf(op.id)).putExtra("amount", op.amount)
                .putExtra(Extras.desc, op.description).putExtra(Extras.paymentType, type);
        // Cash payments get a cash receipt and every other PaymentType a card receipt; slip is
        // passed on as the last argument.
        ViewLocator.goToPrintOrSendReceipt(screen, true, true, type == PaymentType.cash ? ReceiptType.cash : ReceiptType.card, null, false, slip);
        next();
        next();
        // The two next() calls step through the two screens opened in turn, and idleFor(6) gives
        // the print time to finish before a dialog is expected.
        idleFor(6);
    }

    /** What the printer of that model has printed so far. */
    String printed(DeviceModel model) throws Exception {
        File f = StandInPrinter.getOutput(app, model);
        // A missing file reads as "", so contains() checks fail cleanly instead of throwing.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Waits for a dialog that says text and clicks its button id. */
    void answer(String text, int id) {
        // Polls until a dialog is showing and one of the texts under its decor view equals text
        // exactly.
        waitFor("a dialog with " + text, () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text));
        clickDialog(id);
    }

    /** SetupBluetoothDeviceActivity (as goToConfigECR opens it): SHTRIH, then the paired device in DeviceListBox. */
    void setUpShtrih() {
        assertEquals(SetupBluetoothDeviceActivity.class, next().getClass());
        click(R.id.btnShtrih);
        ((ViewGroup) view(R.id.deviceListBox)).getChildAt(0).performClick();
        answer(app.getString(R.string.fp_setup), R.id.btnOk);
    }

    @Test
    public void setsUpAtolAndShtrihAndRemovesThePrinter() {
        pair("ATOL 30F");
        Activity menu = activate();
        ViewLocator.goToConfigECR(menu, menu.getIntent(), 1);
        assertEquals(SetupBluetoothDeviceActivity.class, next().getClass());
        click(R.id.btnAtol);
        // Hands SetupBluetoothDeviceActivity an OK result carrying ADDRESS + ";ATOL 30F", as if
        // the printer's setup screen had returned it.
        shadowOf(next()).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(SetupActivity.DEVICE_SETTINGS, ADDRESS + ";ATOL 30F"));
        waitFor("connected", () -> screen().contains(app.getString(R.string.device_connected)));
        click(R.id.btnOk);
        assertEquals(DeviceModel.ATOL, DeviceSettings.Prt.getModel(app));

        // Resets current to the menu so the next screen is opened from there.
        current = menu;
        ViewLocator.goToConfigECR(menu, menu.getIntent(), 1);
        setUpShtrih();
        assertEquals(DeviceModel.SHTRIH, DeviceSettings.Prt.getModel(app));
        // The fiscal settings offer the terminal receipt while a printer is set up.
        current = menu;
        click(R.id.settingsMenu);
        Activity settings = next();
        String terminal = app.getString(R.string.print_terminal_receipt);
        waitFor("fiscal settings", () -> screen().contains(terminal));

        Setting remove = new Setting();
        remove.type = SettingType.remove_ecr;
        // Calls the settings handler directly with a remove_ecr setting (no activity result),
        // which shows the ecr_disconnected dialog.
        new SettingsCheckedHandler(settings, null).Check(remove);
        answer(app.getString(R.string.ecr_disconnected), R.id.btnOk);
        assertFalse(new Settings(app).isFprintConfigured());
        current = menu;
        click(R.id.settingsMenu);
        next();
        waitFor("fiscal settings", () -> screen().contains(app.getString(R.string.fiscalization_not_required)));
        // With no printer configured, the fiscal section shows fiscalization_not_required and
        // drops the terminal receipt option.
        assertFalse(screen().contains(terminal));
    }

    @Test
    public void cashPaymentReceiptIsFiscalizedByThePrinterAndItsNumbersGoBack() throws Exception {
        cashOn(withPrinter());
        payCash("150", "Coffee");
        next();
        next();
        idleFor(6);
        answer(app.getString(R.string.receipt_printed), R.id.btnOk);
        assertEquals(MenuActivity.class, next().getClass());
        // The printed text must have item, quantity line, total and cash lines in that order, with
        // two decimals and dot separators.
        assertTrue(printed(DeviceModel.ATOL).contains("Coffee\n  1 x 150.00\nTOTAL 150.00\nCASH 150.00"));
        Store.Op op = backend.store.ops.get(0);
        assertEquals("1", op.receiptNum);
        assertEquals("1", op.receiptDocNum);
        // The numbers and the ptk reported by the printer end up on the backend's operation.
        assertEquals("ATOL001122334455", op.ptk);
    }

    @Test
    public void offlineReceiptNumbersGoUpAfterThePin() throws Exception {
        Activity menu = withPrinter();
        // With the network off the receipt still prints, but its numbers cannot reach the server,
        // which the null PutReceipt confirms.
        network(false);
        Store.Op op = op(Store.Kind.cash, 80, "Bun");
        receiptAfter(menu, op, PaymentType.cash, false);
        answer(app.getString(R.string.receipt_printed), R.id.btnOk);
        next();
        assertNull(backend.last("/payments/PutReceipt"));

        network(true);
        relaunch();
        // After relaunch the background service is run by hand to send the queued receipt data.
        run(BgFiscalDataService.class);
        waitFor("the receipt's numbers", () -> op.receiptNum != null);
        assertEquals("1", op.receiptNum);
        // Deposit must equal the 80 of the operation exactly (delta 0).
        assertEquals(80, Double.parseDouble(backend.last("/payments/PutReceipt").param("Deposit")), 0);
    }

    @Test
    public void ofdReceiptAndCardSlipComeFromTheServer() throws Exception {
        Activity menu = withPrinter();
        ofdRegistered();
        Store.Op op = op(Store.Kind.card, 300, "Tea");
        op.cardType = CardType.visa;
        op.maskedCardNumber = "4276****1234";
        op.authCode = "A1B2C3";
        receiptAfter(menu, op, PaymentType.card, true);
        // The first dialog follows the receipt and the second, after two more screens, follows the
        // card slip.
        answer(app.getString(R.string.receipt_printed), R.id.btnOk);
        next();
        next();
        idleFor(6);
        answer(app.getString(R.string.receipt_printed), R.id.btnOk);
        assertEquals(MenuActivity.class, next().getClass());
        String printed = printed(DeviceModel.ATOL);
        // Under OFD registration the receipt shows the server's receipt number 1 and the payment
        // id, and no PutReceipt is sent because the server already has the receipt.
        assertTrue(printed, printed.contains("Tea\n  1 x 300.00\nTOTAL 300.00\nCARD\nSERVER RECEIPT 1\nPAYMENT " + op.id));
        assertTrue(printed, printed.contains("SLIP\n") && printed.contains("4276****1234\nAUTH CODE A1B2C3\nAMOUNT 300.00"));
        assertEquals("1", op.receiptNum);
        assertNull(backend.last("/payments/PutReceipt"));
    }

    @Test
    public void receiptPrintRetriesThenOffersToCloseTheShift() throws Exception {
        withPrinter();
        ofdRegistered();
        new Settings(app).setUp(Settings.Key.FiscalizationRequired, true);
        Activity menu = relaunch();
        // Stores a shift opening time 25 * 3600 * 1000 = 90,000,000 ms in the past in the
        // printer's preferences.
        app.getSharedPreferences("printer-atol", Context.MODE_PRIVATE).edit()
                .putLong("opened", System.currentTimeMillis() - 25 * 3600 * 1000L).apply();
        // Bluetooth is off while the receipt is printed, so printing fails; it is turned back on
        // before the error is acknowledged, so the next step can print.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        receiptAfter(menu, op(Store.Kind.cash, 70, "Cake"), PaymentType.cash, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        answer(app.getString(R.string.cannot_print_receipt_check_setup_connection), R.id.btnOk);
        // After the connection error, the app asks to close the shift, which leads to the report
        // screens and a Z report.
        answer(app.getString(R.string.need_close_session_on_fr), R.id.btnOk);
        assertEquals(GenerateReportActivity.class, next().getClass());
        next();
        answer(app.getString(R.string.report_printed), R.id.btnOk);
        assertEquals(MenuActivity.class, next().getClass());
        assertTrue(printed(DeviceModel.ATOL).contains(app.getString(R.string.reports_z_report_number) + " 1\n"));
        // Closing the shift on the printer also records a close time on the backend's first shift.
        assertNotNull(backend.store.shifts.get(0).closed);
    }

    @Test
    public void printerXReportAsksToSetUpThePrinterFirst() throws Exception {
        pair("SHTRIH-M");
        Activity menu = activate();
        // As goToPrintXReport builds it, with the X report screen IntentCreator has none of here.
        Intent x = new Intent(menu, PrintXReportActivity.class).putExtra(Extras.dateTime, new Date())
                .putExtra(Extras.reportType, PrintedReceiptType.x_report.toString());
        menu.startActivity(new Intent(x));
        next();
        // The SHTRIH device is paired but not yet set up, so the first attempt shows
        // EM_NEED_CONFIGURATION.
        answer(CommonPrinterErrors.EM_NEED_CONFIGURATION, R.id.btnOk);
        setUpShtrih();
        current = menu;
        menu.startActivity(new Intent(x));
        next();
        answer(app.getString(R.string.report_printed), R.id.btnOk);
        assertTrue(printed(DeviceModel.SHTRIH).contains("X REPORT\n"));
    }

    @Test
    public void xReportSumsTheShiftAndClosingItPrintsZReport() throws Exception {
        Activity menu = withPrinter();
        ofdRegistered();
        // These three operations give the totals below: sales 150 + 300 = 450, refunds 50, all of
        // them cash.
        op(Store.Kind.cash, 150, "Coffee");
        op(Store.Kind.card, 300, "Tea");
        op(Store.Kind.cashRefund, 50, "Coffee");
        ViewLocator.goToPrintXReport(menu, new Date());
        assertEquals(GenerateReportActivity.class, next().getClass());
        next();
        answer(app.getString(R.string.report_printed), R.id.btnOk);
        String x = app.getString(R.string.reports_x_report_number) + " 1\n";
        assertTrue(printed(DeviceModel.ATOL).contains(x));
        // Report amounts use a comma as the decimal separator, unlike the receipt lines.
        assertTrue(printed(DeviceModel.ATOL).contains("Sales total\n450,00\nSales in cash\n150,00\nSales by card\n300,00\nRefunds total\n50,00\nRefunds in cash\n50,00"));

        current = menu;
        // The close-shift path prints Z report number 1 and marks the backend's first shift
        // closed.
        ViewLocator.goToCloseSessionDPP(menu);
        next();
        next();
        answer(app.getString(R.string.report_printed), R.id.btnOk);
        assertTrue(printed(DeviceModel.ATOL).contains(app.getString(R.string.reports_z_report_number) + " 1\n"));
        assertNotNull(backend.store.shifts.get(0).closed);
    }

    @Test
    public void xReportPrintsZeroForAPaymentKindTheShiftHasNone() throws Exception {
        Activity menu = withPrinter();
        ofdRegistered();
        // Sales only by card, refunds only in cash: the server sends no entry for the other kind.
        backend.on("/payments/printXReport", req -> "{\"status\":\"Success\",\"result\":{\"code\":1,\"serverCode\":1},\"Model\":{\"ShiftNum\":1,"
                + "\"Operations\":[{\"Type\":2,\"Sum\":300,\"Count\":1},{\"Type\":3,\"Sum\":50,\"Count\":1}],"
                + "\"TicketOperations\":[{\"Type\":2,\"Payments\":[{\"Type\":1,\"Sum\":300}]},{\"Type\":3,\"Payments\":[{\"Type\":0,\"Sum\":50}]}]}}");
        ViewLocator.goToPrintXReport(menu, new Date());
        next();
        next();
        answer(app.getString(R.string.report_printed), R.id.btnOk);
        // Each missing kind is printed as 0,00 rather than left out, so the line list stays fixed.
        assertTrue(printed(DeviceModel.ATOL).contains("Sales total\n300,00\nSales in cash\n0,00\nSales by card\n300,00\nRefunds total\n50,00\nRefunds in cash\n50,00\nRefunds by card\n0,00"));
    }

    @Test
    public void shiftHistoryPrintsTheZReportOfAShift() throws Exception {
        Activity menu = withPrinter();
        ofdRegistered();
        op(Store.Kind.cash, 150, "Coffee");
        ViewLocator.goToCloseSessionDPP(menu);
        next();
        next();
        answer(app.getString(R.string.report_printed), R.id.btnOk);
        // This operation comes after the close, so it lands in a second shift and the history has
        // two rows.
        op(Store.Kind.cash, 20, "Water");

        current = menu;
        ViewLocator.goToShiftReports(menu);
        next();
        waitFor("two shifts", () -> screen().stream().anyMatch(t -> t.startsWith(app.getString(R.string.session) + " 2\n")));
        // Saves ADDRESS through saveDpp250 before the history row is opened.
        new Settings(app).saveDpp250(ADDRESS);
        ((ViewGroup) view(R.id.listView)).getChildAt(0).performClick();
        assertEquals(GenerateReportActivity.class, next().getClass());
        next();
        answer(app.getString(R.string.report_printed), R.id.btnOk);
        // Three pieces from the split mean the first shift's Z report with its 150,00 sales total
        // was printed twice: once at the close and once from the history, with text after the
        // second.
        assertEquals(3, printed(DeviceModel.ATOL).split(app.getString(R.string.reports_z_report_number) + " 1\n[^\n]*\n \nSales total\n150,00\n").length);
    }

    @Test
    public void callerCancelPrintsTheVoidReceiptAndGetsSuccess() throws Exception {
        withPrinter();
        ofdRegistered();
        Store.Op op = op(Store.Kind.card, 150, "Coffee");
        // The caller's own intent carries the PIN: apiCancelPayment takes none and forwards the caller's extras.
        ViewLocator.apiCancelPayment(caller(new Intent().putExtra("Pin", "1234")), 7, "com.example.shop", op.id, 15000, null, null, ReceiptType.voidCard, PaymentType.card);
        Activity generate = next();
        Activity print = next();
        idleFor(6);
        answer(app.getString(R.string.receipt_printed), R.id.btnOk);
        waitFor("the print screen to finish", print::isFinishing);
        // backTo returns to the generate screen, which must finish on its own with success and
        // without errorResult.
        backTo(generate);
        assertTrue(generate.isFinishing());
        assertEquals(APIResult.success.code, shadowOf(generate).getResultCode());
        assertFalse(shadowOf(generate).getResultIntent().hasExtra("errorResult"));
        // The print request goes out with type "5" and is marked external.
        assertEquals("5", backend.last("/payments/printReceipt").param("type"));
        assertTrue(backend.last("/payments/printReceipt").external);
        assertTrue(printed(DeviceModel.ATOL).contains("REFUND\n"));
        assertTrue(printed(DeviceModel.ATOL).contains("Coffee\n  1 x 150.00\nTOTAL 150.00\nCARD\nSERVER RECEIPT 1\nPAYMENT " + op.id));
        // The void receipt gets a number, but the original operation's receiptNum stays null.
        assertNull("the sale keeps its own receipt number", op.receiptNum);
    }
}
