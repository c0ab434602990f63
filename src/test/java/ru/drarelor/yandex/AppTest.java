package ru.drarelor.yandex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Store;
import ru.drarelor.merchant.view.SplashScreen;

/**
 * Base of the job tests: the stand-in backend on api_uri's port (reset per test) and helpers that
 * use the app like a user, one screen at a time (current).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final long TIMEOUT = 20000;

    protected Application app;
    protected Backend backend;
    /** The screen the test is on: the last one next() built. */
    protected Activity current;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start(app.getString(R.string.api_uri), app.getString(R.string.activation_uri), app.getString(R.string.update_app_name));
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Starts SplashScreen (as the launcher does) and follows the app to the screen it opens. */
    protected Activity start() {
        current = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return next();
    }

    /** Waits for the next Activity the app starts, creates and shows it, and makes it current. */
    protected Activity next() {
        final Intent[] started = new Intent[1];
        waitFor("a new screen after " + current.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return current;
    }

    /**
     * Drives the main looper (its clock kept with real time, so delays and background tasks such
     * as AsyncTasks and HTTP calls take their course) until cond holds; fails after TIMEOUT.
     */
    protected void waitFor(String what, BooleanSupplier cond) {
        long start = System.currentTimeMillis(), last = start;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (cond.getAsBoolean()) return;
            if (now - start > TIMEOUT) fail("timed out waiting for " + what + "; screen: " + screen());
            try {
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

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View v = current.findViewById(id);
        assertNotNull("no view " + app.getResources().getResourceEntryName(id) + " on " + current.getClass().getSimpleName(), v);
        return (T) v;
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Types into an EditText, or into the first EditText inside a compound field (e.g. APhone). */
    protected void type(int id, String text) {
        editText(view(id)).setText(text);
        idle();
    }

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
        if (v.getVisibility() != View.VISIBLE) return null;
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
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a dialog and clicks the button id in it (e.g. R.id.btnOk of Alert). */
    protected void clickDialog(int id) {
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
        type(R.id.phoneView, phone);
        type(R.id.yaPaymentCodeView, payCode);
        click(R.id.agreementCheck);
        click(R.id.btnGetSms);
        next();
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
        return activate("9161234567", "123456789", "1234");
    }
}
