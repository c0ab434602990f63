/*
 * Drives the app's screens and background services against the fake backend, then checks the
 * operations in backend.store.ops, the requests in backend.log and what the device keeps through
 * EmergencyPaymentProvider. The private helpers wrap recurring steps: upload runs the offline
 * upload service, and details opens a payment's screen and returns it so a test can make it
 * current again for a second refund. The QR tests build PayQRNextActivity directly with the extras
 * its caller would pass. They read the next started activity's intent instead of following it.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Backend;
import backend.Store;
import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentService;
import ru.drarelor.merchant.utils.bg.ofd.OFDRegStatusService;
import ru.drarelor.merchant.view.pages.bill.PayQRActivity;
import ru.drarelor.merchant.view.pages.bill.PayQRNextActivity;
import ru.drarelor.merchant.view.pages.bill.auth.AuthActivity;
import ru.drarelor.merchant.view.pages.print.GenerateReceiptActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivity;

/**
 * Jobs of issue 9: cash payments online and offline (uploaded later), card and cash refunds, and
 * the QR-described payment.
 */
public class CashRefundTest extends AppTest {

    /**
     * Scanned text as key-value lines: qr expects it shown as 250,00 RUB, Pizza and 10 %, and the
     * cash tests expect 250 paid with a tax rate of 10.
     */
    private static final String QR = "amount: 250\ndesc: Pizza\nvat: 10";

    /** Runs the upload the app started, and waits for it to bring the mode back to standard. */
    private void upload() {
        run(BgEmergencyPaymentService.class);
        // Waiting on the saved mode rather than on the store lets callers read op(0) straight
        // after this returns.
        waitFor("standard mode", () -> new Settings(app).getAppMode() == AppMode.standard);
    }

    /** From the menu: the details of the payment (as history opens them), waiting for its refund button. */
    private Activity details(int id, StatisticType type) {
        ViewLocator.goToPayment(current, String.valueOf(id), type);
        next();
        // Returning only once the refund button shows lets a caller refund at once, and the
        // returned screen can be made current again for a second attempt.
        waitFor("the payment's details", () -> view(R.id.btnRefund).getVisibility() == View.VISIBLE);
        return current;
    }

    private void refunded() {
        waitFor("the refund made", () -> current.isFinishing());
    }

    private void refused(int text) {
        waitFor("the refusal", () -> screen().contains(app.getString(text)));
    }

    private long uploads() {
        // Counts every request to the upload path, whether it was answered or failed, so a test
        // can compare counts before and after a retry.
        return backend.log.stream().filter(r -> r.path.equals("/payments/uploadcashpayment")).count();
    }

    private Store.Op op(int i) {
        // Operations in the store's order: in these tests op(0) is the payment and op(1) the
        // refund made on it.
        return backend.store.ops.get(i);
    }

    @Test
    public void cashPaymentOnline() {
        cashOn(activate());
        cash("150", "Coffee");
        assertEquals(Store.Kind.cash, op(0).kind);
        assertEquals(150, op(0).amount, 0);
        assertEquals("Coffee", op(0).description);
    }

    @Test
    public void cashPaymentOfflineUploadedLater() {
        cashOn(activate());
        network(false);
        cash("200", "Tea");
        assertTrue(screen().contains(app.getString(R.string.title_mode)));
        // Taken before the upload so that its offlineNum and hash can be compared with what the
        // server receives.
        EmergencyPayment kept = EmergencyPaymentProvider.getInstance(app).loadPaymentList().get(0);
        assertTrue(backend.store.ops.isEmpty());
        click(R.id.settingsMenu);
        next();
        // q_payment with the count 1 appended, matched within the joined text of the screen.
        waitFor("the offline row", () -> screen().toString().contains(app.getString(R.string.q_payment) + "1"));
        network(true);
        upload();
        assertEquals(200, op(0).amount, 0);
        // The server keeps the device's offline number and hash, so the uploaded payment can be
        // matched to the kept one.
        assertEquals(kept.offlineNum, op(0).offlineNum);
        assertEquals(kept.hash, op(0).hash);
        assertTrue(EmergencyPaymentProvider.getInstance(app).loadPaymentList().isEmpty());
        details(op(0).id, StatisticType.cash);
        assertTrue(screen().contains(String.valueOf(op(0).id)));
    }

    /** Uploads the server refuses are retried every 2 minutes on one schedule, however often the service is started; after its 20-minute run the service stops, so a later start uploads again. */
    @Test
    public void refusedUploadsRetryOnOneScheduleUntilTheServiceStops() {
        cashOn(activate());
        network(false);
        cash("200", "Tea");
        network(true);
        // Every upload is answered with server_error, so the payment stays kept and is sent again
        // on each retry.
        backend.on("/payments/uploadcashpayment", req -> Backend.fail(APIResult.server_error, null));
        // Two starts, with start ids 1 and 2; the count below shows that between them they add
        // only one retry schedule.
        ServiceController<BgEmergencyPaymentService> service = Robolectric.buildService(BgEmergencyPaymentService.class).create().startCommand(0, 1);
        service.startCommand(0, 2);
        waitFor("the first uploads", () -> !service.get().isInProgress());
        long sent = uploads();
        // Two minutes of idle time: exactly one retry is due, so exactly one more request is
        // expected.
        idleFor(120);
        waitFor("the next upload", () -> !service.get().isInProgress());
        assertEquals(sent + 1, uploads());
        idleFor(20 * 60);
        waitFor("the service stopped", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void partialCashRefundUpToWhatIsLeft() {
        cashOn(activate());
        cash("100", "Lunch");
        Activity info = details(op(0).id, StatisticType.cash);
        // The default zone is swapped for the refund and restored in finally, so a failure here
        // cannot change the zone that other tests see.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00")); // the phone's zone: the refund's device time names it
        try {
            refund("60", "Cold");
            refunded();
        } finally {
            TimeZone.setDefault(zone);
        }
        // The device time sent with the refund carries the zone name between spaces.
        assertTrue(backend.last("/payments/refundcashpayment").param("deviceDateTime").contains(" GMT+03:00 "));
        current = info;
        // 100 paid and 60 refunded leave 40, so a refund of 50 must be refused.
        refund("50", "Late");
        refused(R.string.api_cannot_make_refund);
        assertEquals(Store.Kind.cashRefund, op(1).kind);
        assertEquals(60, op(0).refunded, 0);
        assertEquals(2, backend.store.ops.size());
    }

    @Test
    public void refundScreenRules() {
        activate();
        // Id 7 with 100 paid needs nothing in the store, since both attempts below are stopped on
        // the screen before any request.
        ViewLocator.goToRefund(current, "7", new java.util.Date(), 100d, "Lunch", PaymentType.cash, false, null);
        next();
        type(R.id.sumInput, "120");
        type(R.id.editDesc, "Cold");
        click(R.id.btnRun);
        refused(R.string.payment_amount_must_be_less_back_amount);
        type(R.id.sumInput, "100");
        type(R.id.editDesc, "");
        click(R.id.btnRun);
        // A valid amount with an empty description fails on the description field.
        assertEquals(app.getString(R.string.enter_back_describe), ((EditText) view(R.id.editDesc)).getError().toString());
        assertNull(backend.last("/payments/refundcashpayment"));
    }

    @Test
    public void offlineRefundKeptRefusedTwiceUploadedLater() {
        cashOn(activate());
        network(false);
        cash("80", "Juice");
        // While offline only the device has the payment, so its kept id opens the details.
        Activity info = details(EmergencyPaymentProvider.getInstance(app).loadPaymentList().get(0).id, StatisticType.cash);
        // No sum is typed; the upload below shows the whole 80 refunded.
        refund(null, "Spilled");
        refunded();
        current = info;
        refund(null, "Again");
        refused(R.string.api_payment_already_returned);
        assertEquals(1, EmergencyPaymentProvider.getInstance(app).loadRefundList().size());
        network(true);
        upload();
        assertEquals(Store.Kind.cashRefund, op(1).kind);
        assertEquals(80, op(1).amount, 0);
        assertEquals("Spilled", op(1).reason);
        // The refund's paymentId is the server's id of the uploaded payment.
        assertEquals(op(0).id, (int) op(1).paymentId);
    }

    /** PayQRNextActivity as PayQRActivity's goToMakePaymentNext starts it after a scan: the scanned text as desc. */
    private void qr() {
        qrNext(new Intent().putExtra(Extras.desc, QR));
        List<String> seen = screen();
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("250,00 RUB", "Pizza", "10 %")));
    }

    /** PayQRNextActivity with the extras PayQRActivity hands it: the scanned text as desc, an amount typed before the scan. */
    private void qrNext(Intent extras) {
        // setup runs the activity through its lifecycle up to resumed; goHome and the Pin extra
        // are added to the given extras.
        current = Robolectric.buildActivity(PayQRNextActivity.class, new Intent(app, PayQRNextActivity.class).putExtras(extras)
                .putExtra(Extras.goHome, true).putExtra("Pin", "1234")).setup().get();
    }

    @Test
    public void qrScanWithCashOffGoesStraightToTheReader() {
        activate();
        // Cash is left off, unlike in the cash tests. The reflective call below stands for the
        // scanner's reply, with the QR text as its value extra.
        current = Robolectric.buildActivity(PayQRActivity.class, new Intent(app, PayQRActivity.class).putExtra("Pin", "1234")).setup().get();
        // The scanner's answer to PayQRActivity's request (CAPTURE_REQUEST_CODE).
        ReflectionHelpers.callInstanceMethod(current, "onActivityResult", ClassParameter.from(int.class, 39030),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("value", QR)));
        assertEquals(CardReaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qrWithoutAmountKeepsTheTypedOneAndAClearedAmountIsRefused() {
        activate();
        // The desc has no amount line, so the 120 passed as typed before the scan must stay.
        qrNext(new Intent().putExtra(Extras.desc, "desc: Pizza").putExtra("amount", 120d));
        assertTrue(screen().toString(), screen().contains("120,00 RUB"));
        click(R.id.btnCard);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the null checked at
        // the end means nothing was started after this.
        assertEquals(120, shadowOf(app).getNextStartedActivity().getDoubleExtra("amount", 0), 0);
        qrNext(new Intent().putExtra(Extras.desc, "Pizza"));
        type(R.id.headerBox, "100");
        // Typing and then clearing leaves the field empty, which the card button refuses.
        type(R.id.headerBox, "");
        click(R.id.btnCard);
        assertTrue(screen().contains(app.getString(R.string.enter_amount)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void qrPaymentByCard() {
        activate();
        qr();
        click(R.id.btnCard);
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(CardReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(250, reader.getDoubleExtra("amount", 0), 0);
        assertEquals(PaymentType.card, reader.getSerializableExtra(Extras.paymentType));
    }

    @Test
    public void qrPaymentInCashNeedsDepositCoveringAmount() {
        cashOn(activate());
        qr();
        click(R.id.btnCash);
        type(R.id.depositAmount, "200");
        click(R.id.btnContinue);
        assertEquals(app.getString(R.string.deposit_cannot_be_less_amount), ((EditText) view(R.id.depositAmount)).getError().toString());
        type(R.id.depositAmount, "300");
        click(R.id.btnContinue);
        assertEquals(AuthActivity.class, next().getClass());
        paid("250");
        // The deposit is sent with two decimals, as typed, and not as the amount.
        assertEquals("300.00", backend.last("/payments/cashpayment").param("deposit"));
        assertEquals(250, op(0).amount, 0);
    }

    @Test
    public void qrVatSentAndReceiptPrintedWhenOfdRegistered() {
        cashOn(activate());
        // This phone's account is marked registered on the fake server, and the service below
        // brings that status into the app's settings.
        backend.store.byPhone("79161234567").ofd = OFDStatus.REGISTERED;
        run(OFDRegStatusService.class);
        waitFor("OFD registered", () -> new Settings(app).getOFDRegStatus() == OFDStatus.REGISTERED);
        qr();
        click(R.id.btnCash);
        // No deposit is typed; the request below shows the amount, 250.00, sent as the deposit.
        click(R.id.btnContinue);
        assertEquals(AuthActivity.class, next().getClass());
        // A one-element array lets the lambda keep the intent it polls for, since each read takes
        // it off the queue.
        Intent[] print = new Intent[1];
        waitFor("the print step", () -> (print[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(GenerateReceiptActivity.class.getName(), print[0].getComponent().getClassName());
        assertEquals(ReceiptType.cash, print[0].getSerializableExtra("receiptType"));
        assertEquals(String.valueOf(op(0).id), print[0].getStringExtra(Extras.paymentId));
        assertEquals("10", backend.last("/payments/cashpayment").param("valueAddedTaxRate"));
        assertEquals("250.00", backend.last("/payments/cashpayment").param("deposit"));
    }
}
