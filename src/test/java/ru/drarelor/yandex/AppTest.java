package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.Backend;
import backend.Store;
import com.bbpos.wisepad.WisePadController;
import devices.Card;
import devices.EmvReader;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.SplashScreen;
import ru.drarelor.merchant.view.pages.bill.RefundActivity;
import ru.drarelor.merchant.view.pages.bill.auth.AuthActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivity;
import ru.drarelor.yandex.view.pages.bill.PayFizActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivityState;

/**
 * Base of the job tests: the stand-in backend on api_uri's port (reset per test) and helpers that
 * use the app like a user, one screen at a time (current).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * In milliseconds of real time, used by waitFor.
     */
    static final long TIMEOUT = 20000;
    static final Card VISA = new Card("4276000011112222", "3012", true, null);
    /** The Bluetooth address of the paired device (pair()). */
    static final String ADDRESS = "00:11:22:33:44:55";

    protected Application app;
    protected Backend backend;
    /** The screen the test is on: the last one next() built. */
    protected Activity current;
    private NetworkInfo online;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started from the app's own URI resources, so the app's calls reach this backend
        // unchanged.
        backend = Backend.start(app.getString(R.string.api_uri), app.getString(R.string.activation_uri), app.getString(R.string.update_app_name));
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The device stand-ins outlive a test: no card left on a reader, none waiting, no WisePad near.
        EmvReader.present(null);
        ru.drd50.lib.CardReaderService.present(null);
        WisePadController.setDeviceInRange(null);
        // Reset each test, so a level a test lowers does not carry into the next one.
        EmvReader.batteryLevel = 100;
    }

    /** Starts SplashScreen (as the launcher does) and follows the app to the screen it opens. */
    protected Activity start() {
        // Sent with ACTION_MAIN as the launcher does. setup() runs create, start and resume.
        current = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return next();
    }

    /** Waits for the next Activity the app starts, creates and shows it, and makes it current. */
    protected Activity next() {
        // A one-slot array, because the lambda can only capture effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is kept from the very call that saw it
        // non-null.
        waitFor("a new screen after " + current.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        try {
            // Resolved through the package manager, so the intent may be implicit. The target has
            // to be declared in the manifest.
            Class<? extends Activity> type = Class.forName(started[0].resolveActivity(app.getPackageManager()).getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Runs what the new screen posted while starting, so tests see it in its first shown
        // state.
        idle();
        return current;
    }

    /**
     * Drives the main looper (its clock kept with real time, so delays and background tasks such
     * as AsyncTasks and HTTP calls take their course) until cond holds; fails after TIMEOUT.
     */
    protected void waitFor(String what, BooleanSupplier cond) {
        // Each round moves the looper clock by the real milliseconds elapsed. For example, a 20 ms
        // sleep moves it 20 ms on.
        long start = System.currentTimeMillis(), last = start;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // Checked after idling, so cond sees what this round ran.
            if (cond.getAsBoolean()) return;
            // The message lists the texts on screen, to show where the app stopped.
            if (now - start > TIMEOUT) fail("timed out waiting for " + what + "; screen: " + screen());
            try {
                // The real sleep gives background threads, such as HTTP calls and AsyncTasks, time
                // to finish.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due on the main looper. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets seconds pass on Robolectric's clock, the screen untouched. */
    protected void idleFor(int seconds) {
        // Unlike waitFor, this only advances the looper clock. Background threads get no real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View v = current.findViewById(id);
        // Fails with the resource name and screen, instead of a NullPointerException later.
        assertNotNull("no view " + app.getResources().getResourceEntryName(id) + " on " + current.getClass().getSimpleName(), v);
        return (T) v;
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Types into an EditText, or into the first EditText inside a compound field (e.g. APhone). */
    protected void type(int id, String text) {
        // If the field contains no EditText, editText returns null and this line throws a
        // NullPointerException.
        editText(view(id)).setText(text);
        idle();
    }

    /**
     * Searches depth first in child order. The first EditText found wins.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Clicks the visible view that shows text (e.g. a settings row) on the current screen. */
    protected void clickText(String text) {
        View v = withText(current.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + current.getClass().getSimpleName(), v);
        v.performClick();
        idle();
    }

    protected static View withText(View v, String text) {
        // Hidden subtrees are skipped, so a view with the text is only clicked when it is visible.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Matches the whole text exactly, case included.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The dialog now showing (the app's Alert, WaitAlert, ...), or null. */
    protected Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog after it is dismissed, so only one that is
        // showing counts.
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a dialog and clicks the button id in it (e.g. R.id.btnOk of Alert). */
    protected void clickDialog(int id) {
        // Waits for the button itself, since another dialog may be showing before the one that
        // holds id.
        waitFor("a dialog", () -> dialog() != null && dialog().findViewById(id) != null);
        dialog().findViewById(id).performClick();
        idle();
    }

    /** The texts the user sees: the current screen's, then the dialog's. */
    protected List<String> screen() {
        List<String> out = texts(current.getWindow().getDecorView());
        if (dialog() != null) out.addAll(texts(dialog().getWindow().getDecorView()));
        return out;
    }

    /** The texts a user sees under root, top to bottom. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /**
     * From a fresh app through the app's own screens: activation by SMS (phone: the 10 digits after
     * +7; payCode: a "4100..." code is an individual's), the code the backend sent, then the PIN.
     * Returns the main menu.
     */
    protected Activity activate(String phone, String payCode, String pin) {
        start();
        askSms(phone, payCode);
        // The backend keys devices by "7" plus the 10 typed digits.
        Store.Device device = backend.store.byPhone("7" + phone);
        type(R.id.numDogInput, String.valueOf(device.account));
        type(R.id.actCodeInput, device.smsCode);
        click(R.id.button1);
        next();
        type(R.id.pinInput, pin);
        click(R.id.btnTurn);
        return next();
    }

    protected Activity activate() {
        // The company defaults. PIN 1234 is the one relaunch() types.
        return activate("9161234567", "123456789", "1234");
    }

    /** Starts the activated app again: the PIN, then the menu (returned). */
    protected Activity relaunch() {
        start();
        // Only works for the default PIN of activate().
        type(R.id.pinInput, "1234");
        return next();
    }

    /** On the first activation screen: phone and payment code, the agreement, then the SMS; returns the code screen. */
    protected Activity askSms(String phone, String payCode) {
        type(R.id.phoneView, phone);
        type(R.id.yaPaymentCodeView, payCode);
        click(R.id.agreementCheck);
        click(R.id.btnGetSms);
        return next();
    }

    /** From the menu: turns cash payments on in the settings, as the user does; back on the menu (returned). */
    protected Activity cashOn(Activity menu) {
        click(R.id.settingsMenu);
        next();
        waitFor("the settings", () -> screen().contains(app.getString(R.string.cash_payment)));
        clickText(app.getString(R.string.cash_payment));
        // The settings screen is not closed. current is simply set back to menu, so later calls
        // act on the menu.
        return current = menu;
    }

    /** From the menu: the payment screen (current), amount and description typed in. */
    protected void paymentScreen(String amount, String desc) {
        click(R.id.paymentMenu);
        next();
        type(R.id.amountInput, amount);
        type(R.id.descInput, desc);
    }

    /** From the menu (cash turned on): a cash payment through the payment screen, up to its AuthActivity (current). */
    protected void payCash(String amount, String desc) {
        paymentScreen(amount, desc);
        assertEquals(View.VISIBLE, view(R.id.btnCash).getVisibility());
        click(R.id.btnCash);
        assertEquals(AuthActivity.class, next().getClass());
    }

    /** From the menu: a cash payment of amount, up to the menu again. */
    protected void cash(String amount, String desc) {
        payCash(amount, desc);
        paid(amount);
    }

    /** On AuthActivity of a cash payment: its "payment of" message confirmed, back on the menu. */
    protected void paid(String amount) {
        // Only whole rubles match. For example, "150" gives "Payment of 150,00 RUB \nis complete".
        waitFor("the payment message", () -> screen().contains("Payment of " + amount + ",00 RUB \nis complete"));
        clickDialog(R.id.btnOk);
        assertEquals(MenuActivity.class, next().getClass());
    }

    /** From the menu: the card reader screen of a payment (current). */
    protected void payByCard(String amount, String desc) {
        paymentScreen(amount, desc);
        click(R.id.btnCard);
        assertEquals(CardReaderActivity.class, next().getClass());
    }

    /** From an individual's menu: the amount with the 50 tip, the phone for the receipt, then the card reader screen (current). */
    protected void payAsIndividual(String amount, String phone) {
        click(R.id.paymentMenu);
        assertEquals(PayFizActivity.class, next().getClass());
        type(R.id.amountInput, amount);
        click(R.id.rb50);
        click(R.id.btnContinue);
        assertEquals(ru.drarelor.yandex.view.pages.bill.ReceiptActivity.class, next().getClass());
        type(R.id.phoneInput, phone);
        click(R.id.btnContinue);
        assertEquals(CardReaderActivity.class, next().getClass());
    }

    /** From a payment's details: the refund screen, a sum (null: the whole) and a reason, then Refund. */
    protected void refund(String sum, String reason) {
        click(R.id.btnRefund);
        assertEquals(RefundActivity.class, next().getClass());
        // With null the field is left untouched.
        if (sum != null) type(R.id.sumInput, sum);
        type(R.id.editDesc, reason);
        click(R.id.btnRun);
    }

    /** On the menu of a fresh activation: the reader chooser dismissed, the reader set as its setup screens leave it (ReaderTest). */
    protected void reader(ReaderType reader) {
        // Expects the chooser to be showing. With no dialog, dialog() returns null and this
        // throws.
        dialog().dismiss();
        new Settings(app).setReaderType(reader.value());
        new Settings(app).saveAutoConfig(null);
    }

    /** Picks a row of the reader chooser now showing (0 DRD50, 1 EmvSwipe, 2 WisePad). */
    protected void choose(int index) {
        waitFor("a chooser", () -> dialog() != null && dialog().findViewById(android.R.id.list) != null);
        ListView list = dialog().findViewById(android.R.id.list);
        // The row view is taken from the adapter, because a list that was never laid out has no
        // children to click.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    /** Plugs (or unplugs) the audio-jack reader: the sticky headset broadcast. */
    protected void plug(boolean in) {
        // Sticky, so a receiver registered later still gets the last state. state 1 means plugged
        // in, 0 means out.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", in ? 1 : 0));
        idle();
    }

    /** On the card reader screen: presents the card to the chosen reader once it waits for one. */
    protected void present(Card card) {
        CardReaderActivity reader = (CardReaderActivity) current;
        waitFor("the reader waiting", () -> reader.getCurrentState() == CardReaderActivityState.plugCard
                || reader.getCurrentState() == CardReaderActivityState.readCard);
        idle();
        // DRD50 has its own service. Every other reader type takes the card through EmvReader.
        if (new Settings(app).getReaderType() == ReaderType.Datex_drd50.value()) {
            ru.drd50.lib.CardReaderService.present(card);
        } else {
            EmvReader.present(card);
        }
    }

    /** Signs on the signature screen's pad and sends it. */
    protected void sign() {
        View pad = view(R.id.sign);
        // Before layout the pad's width is 0, and touches at x 10 to 90 would fall outside it.
        waitFor("the pad laid out", () -> pad.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        // One stroke (down, move, up), so the pad has something drawn to send.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 20, 0));
        clickText(app.getString(R.string.sign_send));
    }

    /** Bluetooth on, with one paired device of that name at ADDRESS. */
    protected void pair(String name) {
        // Newer Android requires BLUETOOTH_CONNECT to read device names and bonded devices.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** The network goes down or comes back, as the system tells the app. */
    protected void network(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The first network info is kept, so network(true) restores the original network.
        if (online == null) online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
        // The app's receivers only notice the change through this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Runs the service of that type the app last started (Robolectric only records the start); returns it. */
    protected <T extends Service> T run(Class<T> type) {
        Intent last = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            // The last matching start wins.
            if (i.getComponent().getClassName().equals(type.getName())) last = i;
        }
        // Flags 0 and startId 1.
        return Robolectric.buildService(type, last).create().startCommand(0, 1).get();
    }

    /** The screen of another app that calls ViewLocator's api* with its own intent (e.g. its "packageName"); made current. */
    protected Activity caller(Intent intent) {
        return current = Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    /** Hands the finished current screen's result to caller as Android does (caller paused meanwhile); caller is current again. */
    protected void backTo(Activity caller) {
        // A result is only handed over from a finished screen.
        assertTrue(current.isFinishing());
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        // Paused around the delivery, as Android delivers results before onResume.
        in.callActivityOnPause(caller);
        shadowOf(caller).receiveResult(current.getIntent(), shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
        in.callActivityOnResume(caller);
        current = caller;
        idle();
    }

    /** Keeps an operation of the activated device on the server, as the payment calls do. */
    protected Store.Op keep(Store.Kind kind, Store.State state, double amount) {
        // The device id is stored as a string, while the backend store takes an int.
        Store.Op op = backend.store.add(Integer.parseInt(new Settings(app).getDeviceId()), kind);
        op.state = state;
        op.amount = amount;
        return op;
    }
}
