/*
 * Opens nearly every screen the way its caller would start it, then checks two idle timeouts and
 * the crash handler chain. In the first test, open() runs a caller action and catches the intent
 * it started. It then checks that the manifest lists that component, builds the activity from
 * exactly that intent, and keeps the result in opened. Later callers start from those instances
 * through at(), so the order of the open() calls matters: a screen must be opened before a caller
 * uses it. Failures are gathered in failed and asserted once at the end.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.SetupActivity;
import ru.drarelor.lib.print.standin.PrinterSearchActivity;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.FragmentTabs;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.PaymentsMenuActivity;
import ru.drarelor.merchant.view.TypeFace;
import ru.drarelor.merchant.view.pages.bill.ConfirmCardActivity;
import ru.drarelor.merchant.view.pages.bill.NotifyActivity;
import ru.drarelor.merchant.view.pages.bill.PayActivity;
import ru.drarelor.merchant.view.pages.bill.PayQRActivity;
import ru.drarelor.merchant.view.pages.bill.PayQRNextActivity;
import ru.drarelor.merchant.view.pages.bill.RefundActivity;
import ru.drarelor.merchant.view.pages.bill.auth.AuthActivity;
import ru.drarelor.merchant.view.pages.bill.receipt.ReceiptActivity;
import ru.drarelor.merchant.view.pages.bill.sign.CheckNonSignedPaymentActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureActivity;
import ru.drarelor.merchant.view.pages.catalog.CatalogActivity;
import ru.drarelor.merchant.view.pages.help.HelpActivity;
import ru.drarelor.merchant.view.pages.print.GenerateReceiptActivity;
import ru.drarelor.merchant.view.pages.print.GenerateReportActivity;
import ru.drarelor.merchant.view.pages.print.PrintZReportActivity;
import ru.drarelor.merchant.view.pages.print2.EcommercePrintActivity;
import ru.drarelor.merchant.view.pages.print2.SetupBluetoothDeviceActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderTestActivity;
import ru.drarelor.merchant.view.pages.reader.ConfigEmvSwipeReaderActivity;
import ru.drarelor.merchant.view.pages.reader.ConfigReaderActivity;
import ru.drarelor.merchant.view.pages.report.ShiftReportsActivity;
import ru.drarelor.merchant.view.pages.secure.ActivationActivity;
import ru.drarelor.merchant.view.pages.secure.ChangePinActivity;
import ru.drarelor.merchant.view.pages.secure.PinActivity;
import ru.drarelor.merchant.view.pages.secure.SetupPinActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsPager;
import ru.drarelor.merchant.view.pages.statistic.PayInfoActivity;
import ru.drarelor.merchant.view.pages.statistic.PaymentsFragmentStack;
import ru.drarelor.merchant.view.pages.statistic.calendar.CalendarActivity;
import ru.drarelor.merchant.view.pages.web.WebBrowserActivity;
import ru.drarelor.yandex.view.pages.bill.PayFizActivity;
import ru.drarelor.yandex.view.pages.secure.CompanySmsActivationActivity;
import ru.drarelor.yandex.view.pages.secure.TermsServiceActivity;

/**
 * Issue 13 on the whole app: every screen opens, from the intent its caller builds, with what its
 * layout and code ask for; idle payment screens close.
 */
public class WholeAppTest extends AppTest {

    /**
     * Holds the latest instance of each opened screen. Opening a type a second time
     * (GenerateReportActivity, MenuActivity) replaces the entry, and a type that failed to open
     * has no entry at all.
     */
    private final Map<Class<?>, Activity> opened = new HashMap<>();
    /**
     * Collects one "Name: exception" entry for each screen that failed; an empty list is the pass
     * condition.
     */
    private final List<String> failed = new ArrayList<>();

    /**
     * Runs caller (on a screen opened before), then builds the screen of type that it started,
     * which the manifest must list; a failure is kept, so that one run names every screen that fails.
     */
    private void open(Class<? extends Activity> type, Runnable caller) {
        // Catches any Throwable, assertion errors and waitFor timeouts included, so one broken
        // screen is recorded and the rest still get opened.
        try {
            caller.run();
            idle();
            // The one-slot array lets the polling lambda hand the matching intent back out.
            Intent[] started = new Intent[1];
            // getNextStartedActivity removes each intent it returns, so intents for other screens
            // are dropped while polling. Intents left unread stay queued for a later open() with
            // an empty caller.
            waitFor(type.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                    && started[0].getComponent().getClassName().equals(type.getName()));
            // Throws NameNotFoundException when the manifest lacks the component, which is then
            // recorded as that screen's failure.
            app.getPackageManager().getActivityInfo(started[0].getComponent(), 0);
            // Building from the caller's own intent means the extras the caller put in are exactly
            // what the screen's code reads.
            current = Robolectric.buildActivity(type, started[0]).setup().get();
            idle();
            opened.put(type, current);
        } catch (Throwable e) {
            e.printStackTrace();
            failed.add(type.getSimpleName() + ": " + e);
        }
    }

    /**
     * Returns null for a screen that has not been opened or failed to open.
     */
    private Activity at(Class<?> type) {
        return opened.get(type);
    }

    /** A screen that nothing in this app opens (IntentCreator gives no class for its step): a plain intent. */
    private Runnable plain(Class<?> type) {
        // Starts from the menu with an explicit intent and no extras.
        return () -> at(MenuActivity.class).startActivity(new Intent(app, type));
    }

    @Test
    public void everyScreenOpensFromItsCallersIntent() {
        Activity menu = activate(); // SplashScreen opens from the launcher's intent in start()
        opened.put(MenuActivity.class, menu);
        reader(ReaderType.Datex_drd50);
        // Later callers use this to change a setting just before they start a screen (reader type,
        // OFD status, type face), so each change also holds for every open() after it.
        Settings settings = new Settings(app);
        pair("ATOL 30F"); // a paired printer for the printer search
        open(PaymentsMenuActivity.class, () -> ViewLocator.goToPaymentMenu(menu));
        open(FragmentTabs.class, () -> ViewLocator.goToPaymentTypeMenu(menu));
        open(PaymentsFragmentStack.class, () -> ViewLocator.goToPayments(menu, StatisticType.approved));
        // Calendar and payment details both start from the payments list; the refund then starts
        // from the details of payment "1001".
        open(CalendarActivity.class, () -> ViewLocator.goToCalendar(at(PaymentsFragmentStack.class), 1));
        open(PayInfoActivity.class, () -> ViewLocator.goToPayment(at(PaymentsFragmentStack.class), "1001", StatisticType.approved));
        open(RefundActivity.class, () -> ViewLocator.goToRefund(at(PayInfoActivity.class), "1001", new Date(), 100d, "Lunch", PaymentType.card, false, null));
        open(PayActivity.class, () -> ViewLocator.goToMakePayment(menu));
        open(CardReaderActivity.class, () -> ViewLocator.goToCardReader(at(PayActivity.class), 150d, "Coffee", true, null));
        open(ConfirmCardActivity.class, () -> ViewLocator.goToConfirmCard(at(CardReaderActivity.class)));
        // Relies on ConfirmCardActivity being the screen opened just before, so it is that
        // screen's confirm button that gets pressed.
        open(AuthActivity.class, () -> click(R.id.btnConfirm));
        open(SignatureActivity.class, () -> ViewLocator.goToSign(at(AuthActivity.class)));
        open(ReceiptActivity.class, () -> ViewLocator.goToPrintOrSendReceipt(at(SignatureActivity.class), true, false, null, null, true));
        open(NotifyActivity.class, () -> ViewLocator.goToNotify(at(ReceiptActivity.class)));
        open(GenerateReceiptActivity.class, () -> ViewLocator.goToGetReceipt4Print(at(AuthActivity.class)));
        // Caller is empty: the intent that GenerateReceiptActivity started during its own setup is
        // still queued.
        open(EcommercePrintActivity.class, () -> { }); // GenerateReceiptActivity goes on to it
        open(PayQRActivity.class, plain(PayQRActivity.class));
        open(PayQRNextActivity.class, plain(PayQRNextActivity.class));
        open(CardReaderTestActivity.class, () -> ViewLocator.apiOpen(menu, 7, "com.example.shop", "1234"));
        open(SettingsPager.class, () -> ViewLocator.goToSettings(menu));
        // Caller for the settings screens below; it is null if SettingsPager failed to open.
        Activity set = at(SettingsPager.class);
        open(SettingsActivity.class, plain(SettingsActivity.class));
        open(ChangePinActivity.class, () -> ViewLocator.goToChangePin(set));
        open(ConfigReaderActivity.class, () -> ViewLocator.goToConfigReader(set, true));
        // The same goToConfigReader call as the line before opens a different screen once the
        // reader type is BBpos_EmvSwipe.
        open(ConfigEmvSwipeReaderActivity.class, () -> {
            settings.setReaderType(ReaderType.BBpos_EmvSwipe.value());
            ViewLocator.goToConfigReader(set, true);
        });
        open(SetupBluetoothDeviceActivity.class, () -> ViewLocator.goToConfigECR(set, set.getIntent(), 1));
        // Pressed on the SetupBluetoothDeviceActivity that was just opened.
        open(SetupActivity.class, () -> click(R.id.btnAtol));
        open(PrinterSearchActivity.class, () -> { }); // the printer stand-in's device search
        open(ShiftReportsActivity.class, () -> ViewLocator.goToShiftReports(set));
        open(ru.drarelor.merchant.view.pages.print2.PrintXReportActivity.class, () -> ViewLocator.goToPrintEJDayReport(set));
        open(GenerateReportActivity.class, () -> ViewLocator.goToPrintZReport(set, new Date()));
        // Caller is empty: GenerateReportActivity queued this screen when it was built.
        open(PrintZReportActivity.class, () -> { });
        // Opened a second time, now with the OFD status set to registered and the X report
        // requested; the print.PrintXReportActivity below comes from that queued intent.
        open(GenerateReportActivity.class, () -> {
            settings.setUp(Settings.Key.OfdRegStatus, OFDStatus.REGISTERED.getValue());
            ViewLocator.goToPrintXReport(set, new Date());
        });
        open(ru.drarelor.merchant.view.pages.print.PrintXReportActivity.class, () -> { });
        open(HelpActivity.class, () -> ViewLocator.goToHelp(menu));
        // Pressed on the HelpActivity that was just opened.
        open(WebBrowserActivity.class, () -> click(R.id.helpRules));
        open(CatalogActivity.class, () -> ViewLocator.goToCatalog(menu));
        open(TermsServiceActivity.class, plain(TermsServiceActivity.class));
        // With the type face set to fiz, the same goToMakePayment call that opened PayActivity has
        // to open PayFizActivity.
        open(PayFizActivity.class, () -> {
            settings.setUp(Settings.Key.TypeFace, TypeFace.fiz);
            ViewLocator.goToMakePayment(menu);
        });
        open(ru.drarelor.yandex.view.pages.bill.ReceiptActivity.class, () -> ViewLocator.goToReceipt(at(PayFizActivity.class)));
        open(SetupPinActivity.class, () -> ViewLocator.goToSetupPin((AActivity) menu, "hash"));
        open(PinActivity.class, () -> ViewLocator.goToPin(menu, false));
        open(CompanySmsActivationActivity.class, () -> ViewLocator.goToActivation(menu, false));
        open(ActivationActivity.class, () -> ViewLocator.goToActivationNext(at(CompanySmsActivationActivity.class), null));
        open(CheckNonSignedPaymentActivity.class, () -> ViewLocator.goToCheckNonSignedPayment(menu));
        // Re-opens the menu from the payment screen and replaces the menu entry in opened.
        open(MenuActivity.class, () -> ViewLocator.goHome(at(PayActivity.class)));
        // The list is the failure message, so one run names every screen that failed.
        assertTrue(failed.toString(), failed.isEmpty());
    }

    @Test
    public void idlePaymentScreenGoesHomeAMinuteAfterItsLastTouchAndTheReaderTestEndsAfter15s() {
        Activity menu = activate();
        reader(ReaderType.Datex_drd50);
        click(R.id.paymentMenu);
        Activity pay = next();
        // Time is in seconds. The touch at 50 s restarts the idle timer: at 109 s, 59 s after the
        // touch, the screen is still open, and by 111 s (61 s after the touch) it is finishing.
        // Without the touch it would already have closed at 60 s.
        idleFor(50);
        long t = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN at (10, 10), with down time and event time both set to the current
        // uptime.
        pay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(59);
        assertFalse(pay.isFinishing());
        idleFor(2);
        assertTrue(pay.isFinishing());
        assertEquals(MenuActivity.class, next().getClass());
        ViewLocator.apiOpen(menu, 7, "com.example.shop", "1234");
        Activity test = next();
        // The reader test is still open at 14 s and finished by 16 s, with cancel_operation as its
        // result code.
        idleFor(14);
        assertFalse(test.isFinishing());
        idleFor(2);
        assertEquals(APIResult.cancel_operation.code, shadowOf(test).getResultCode());
        assertTrue(test.isFinishing());
    }

    @Test
    public void uncaughtExceptionGoesOnToThePlatformsHandler() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        // Stands in for the platform's handler, which the app has to find and pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e); // the platform's, set before the app starts
        try {
            app.onCreate();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before); // later tests' crashes are not swallowed
        }
    }
}
