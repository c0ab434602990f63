/*
 * Tests each card reader flow under Robolectric, with bound services handled by the ServiceBinding
 * shadow from @Config. The helpers build the scene. setUp activates and picks a reader by its
 * position in the chooser, wisePad bonds one and puts it in range, pairedWisePad also connects it
 * from the setup screen, and pay opens the card payment for 150. request polls the backend's log
 * for a matching call. Tests then check the reader type in Settings, request parameters, which box
 * is visible, dialog texts and result codes, after letting time pass with idleFor.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.Backend;
import backend.Store;
import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.wisepad.WisePadController;
import devices.Card;
import devices.EmvReader;
import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.bill.AuthMode;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.pages.bill.NotifyActivity;
import ru.drarelor.merchant.view.pages.print2.SetupBluetoothDeviceActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderTestActivity;
import ru.drarelor.merchant.view.pages.reader.ConfigEmvSwipeReaderActivity;
import ru.drarelor.merchant.view.pages.reader.ConfigReaderActivity;

/**
 * Jobs of the card readers (issue 7): choosing the reader, setting each one up, reading a card
 * with each up to the server, the reader test, and the readers' errors.
 */
@Config(shadows = ServiceBinding.class)
public class ReaderTest extends AppTest {

    /** Activates the app and chooses the reader on the menu, which opens its setup (current); returns the menu. */
    Activity setUp(int reader) {
        Activity menu = activate();
        choose(reader);
        // The reader at position 1 asks for a confirmation first, which must be clicked before its
        // setup screen opens.
        if (reader == 1) clickDialog(R.id.btnOk);
        next();
        return menu;
    }

    /** A WisePad bonded with the phone, on and near. */
    void wisePad() {
        pair("WisePad");
        // The device is in range at ADDRESS; passing null takes it out of range.
        WisePadController.setDeviceInRange(ADDRESS);
    }

    /** As wisePad(), chosen on the menu and connected on its setup screen; returns the menu. */
    Activity pairedWisePad(Activity menu) {
        wisePad();
        choose(2);
        next();
        // A device row reads the name and the address on two lines.
        clickText("WisePad\n" + ADDRESS);
        clickDialog(R.id.btnOk);
        return menu;
    }

    /** From the menu, the card reader screen as the payment screen opens it. */
    void pay(Activity menu) {
        current = menu;
        payByCard("150", "Coffee");
    }

    /** Waits for a request to path whose param has value (an earlier test's tasks may still post). */
    Backend.Req request(String path, String param, String value) {
        Backend.Req[] r = new Backend.Req[1];
        // Copies the log before streaming it, because background tasks may still be appending.
        // Matching on the exact param value skips stale requests with other values, and the
        // one-slot array carries the match out of the lambda.
        waitFor(path + " with " + value, () -> (r[0] = new ArrayList<>(backend.log).stream()
                .filter(q -> q.path.equals(path) && value.equals(q.param(param))).findFirst().orElse(null)) != null);
        return r[0];
    }

    @Test
    public void drd50IsRegisteredAndConfigured() {
        plug(true);
        setUp(0);
        assertEquals(ConfigReaderActivity.class, current.getClass());
        click(R.id.btnInit);
        waitFor("keys loaded", () -> view(R.id.btnOk).getVisibility() == View.VISIBLE);
        assertEquals(ReaderType.Datex_drd50.value(), new Settings(app).getReaderType());
        Backend.Req reg = backend.last("/emv/register");
        assertEquals("DRD50-0001", reg.param("serialNumber"));
        Backend.Req conf = backend.last("/emv/LoadConfiguration");
        // Configuration must be loaded with the same key versions that registration returned.
        assertEquals(reg.param("aesEmvKeyVersion"), conf.param("aesEmvKeyVersion"));
        assertEquals(reg.param("rsaKeyVersion"), conf.param("rsaKeyVersion"));
        Bundle saved = new Bundle();  // turned: the screen made again from its saved state
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(current, saved);
        // Rebuilds the screen from its saved Bundle, as after a rotation; the loaded-keys state
        // must survive.
        current = Robolectric.buildActivity(ConfigReaderActivity.class, current.getIntent()).setup(saved).get();
        assertEquals(View.VISIBLE, view(R.id.btnOk).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imgLoadKeys).getVisibility());
    }

    @Test
    public void emvSwipeIsAutoConfiguredThenReadsAChip() throws Exception {
        // The model string set here must be sent as deviceModel both when the configuration is
        // fetched and when it is saved.
        ShadowBuild.setModel("Galaxy S21+");
        plug(true);
        Activity menu = setUp(1);
        assertEquals(ConfigEmvSwipeReaderActivity.class, current.getClass());
        clickDialog(R.id.btnOk); // "configuration saved"
        assertTrue(current.isFinishing());
        assertEquals("Galaxy S21+", backend.last("/Reader/Config/get").param("deviceModel"));
        assertEquals("Galaxy S21+", backend.last("/Reader/Config/save").param("deviceModel"));
        String profile = backend.last("/Reader/Config/save").param("configuration");
        // The saved configuration is kept in Settings as the automatic one.
        assertEquals(profile, new Settings(app).getAutoConfig());
        pay(menu);
        idleFor(3); // the amount goes to the reader 2 s after plugging
        EmvSwipeController.present(new Card("5469380012345678", "2811", true, null));
        String emv = request("/payments/auth/emv", "reader", "BBpos_EmvSwipe").param("emvData");
        // Card.find pulls EMV tags: 5A is the card number, and 9F02 is the amount in minor units,
        // 150.00 giving 15000 padded to 12 digits.
        assertEquals("5469380012345678", Card.find(emv, "5A"));
        assertEquals("000000015000", Card.find(emv, "9F02"));
    }

    @Test
    public void emvSwipeSetupAllowedTheMicrophoneStopsListeningWhenLeft() {
        activate();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        choose(1);
        clickDialog(R.id.btnOk);
        Intent[] started = new Intent[1];
        waitFor("the setup", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The setup screen is built from the intent the menu started, so its lifecycle can be
        // driven step by step.
        ActivityController<ConfigEmvSwipeReaderActivity> setup = Robolectric.buildActivity(ConfigEmvSwipeReaderActivity.class, started[0]).setup();
        setup.pause();  // the system asks for the microphone, the user allows it
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both permissions are reported as granted (0 is PERMISSION_GRANTED).
        setup.get().onRequestPermissionsResult(1003, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO}, new int[]{0, 0});
        setup.resume();
        setup.pause();  // the user leaves the screen
        // After the pause, no receiver for headset plug events may remain registered.
        assertTrue("still listening for the reader", shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }

    @Test
    public void wisePadIsPairedFromTheSettingsRow() {
        wisePad();
        // The battery level the reader reports, later expected on the settings screen as (64%).
        EmvReader.batteryLevel = 64;
        Activity menu = setUp(0);
        current = menu;
        click(R.id.settingsMenu);
        next();
        String row = app.getString(R.string.reader_type);
        waitFor("the reader row", () -> screen().stream().anyMatch(t -> t.startsWith(row)));
        // Clicks the full text of the row that starts with the reader_type label.
        clickText(screen().stream().filter(t -> t.startsWith(row)).findFirst().get());
        choose(2);
        assertEquals(SetupBluetoothDeviceActivity.class, next().getClass());
        clickText("WisePad\n" + ADDRESS);
        clickDialog(R.id.btnOk);
        assertTrue(current.isFinishing());
        assertEquals(ReaderType.BBpos_WisePad.value(), new Settings(app).getReaderType());
        current = menu;
        click(R.id.settingsMenu);
        next();
        String battery = app.getString(R.string.battery_level) + " (64%)";
        waitFor("the reader's info", () -> screen().contains(battery));
        assertTrue(screen().contains(app.getString(R.string.serial_number) + ": 001122334455"));
        ViewGroup box = view(R.id.viewBox);
        box.requestLayout(); // a further layout pass keeps the one level bar
        idleFor(1);
        assertEquals(1, box.getChildCount());
        // The bar is 90% of the box width scaled by the battery percentage: for a width of 1000,
        // 1000 * 0.9 / 100 * 64 = 576, truncated to int.
        assertEquals((int) (box.getWidth() * 0.9 / 100 * 64), box.getChildAt(0).getWidth());
    }

    @Test
    public void readerChooserShownAgainOnResumeClosesEachOnItsPick() {
        Activity menu = activate();
        waitFor("a chooser", () -> dialog() != null && dialog().findViewById(android.R.id.list) != null);
        Dialog first = dialog();
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        in.callActivityOnPause(menu); // the screen goes off and on with the chooser open
        in.callActivityOnResume(menu);
        // choose(2) answers the chooser shown again on resume; the first chooser is then clicked
        // directly at position 2.
        choose(2);
        ListView list = first.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        // The first chooser must close too, not stay behind the newer one.
        assertFalse(first.isShowing());
    }

    @Test
    public void wisePadReadsAChipWithPin() {
        Activity menu = pairedWisePad(activate());
        // Clears the stored status so the assertion at the end shows the payment itself restored
        // the serial number.
        DeviceSettings.saveDeviceStatus(app, DeviceModel.WISEPAD, null);  // its info from the pairing gone
        WisePadController.present(new Card("4276000011113333", "2905", true, "4321"));
        pay(menu);
        waitFor("the PIN asked", () -> dialog() != null && dialog().findViewById(R.id.editValue) != null);
        ((EditText) dialog().findViewById(R.id.editValue)).setText("4321");
        clickDialog(R.id.btnOk);
        Backend.Req auth = request("/payments/auth/emv", "reader", "BBpos_WisePad");
        assertEquals("4276000011113333", Card.find(auth.param("emvData"), "5A"));
        // Tag 9F34 in the EMV data and authMode must record that a PIN was entered.
        assertEquals("010002", Card.find(auth.param("emvData"), "9F34"));
        assertEquals(String.valueOf(AuthMode.pin.value()), auth.param("authMode"));
        assertEquals(app.getString(R.string.serial_number) + ": 001122334455", DeviceSettings.getDeviceStatus(app, DeviceModel.WISEPAD));
    }

    @Test
    public void individualsPinPaymentSendsTheReceiptToItsPhone() {
        // Activates with a different phone, account and PIN, for the individual's payment path.
        Activity menu = pairedWisePad(activate("9167654321", "410012345678", "4321"));
        WisePadController.present(new Card("4276000011113333", "2905", true, "4321"));
        current = menu;
        payAsIndividual("120", "+7 916 222-33-44");
        waitFor("the PIN asked", () -> dialog() != null && dialog().findViewById(R.id.editValue) != null);
        ((EditText) dialog().findViewById(R.id.editValue)).setText("4321");
        clickDialog(R.id.btnOk);
        assertEquals(NotifyActivity.class, next().getClass());
        waitFor("the receipt sent", () -> screen().toString().contains("+79162223344"));
        Store.Op op = backend.store.ops.get(0);
        // The stored amount is 170, not the 120 typed; the contact is stored in its digits-only +7
        // form.
        assertEquals(170, op.amount, 0);
        assertEquals("[+79162223344]", op.contacts.toString());
    }

    @Test
    public void readerTestSucceedsOnceTheReaderReads() {
        plug(true);
        Activity menu = setUp(0);
        current = menu;
        // apiOpen with PIN 1234 opens the reader test instead of a payment.
        ViewLocator.apiOpen(menu, 7, "com.example.shop", "1234");
        assertEquals(CardReaderTestActivity.class, next().getClass());
        waitFor("the test result", current::isFinishing);
        assertEquals(APIResult.success.code, shadowOf(current).getResultCode());
    }

    @Test
    public void drd50IsNotFoundUntilPluggedThenTimesOutToSetup() {
        Activity menu = setUp(0);
        pay(menu);
        assertEquals(View.VISIBLE, view(R.id.enterCardReaderBox).getVisibility());
        plug(true);
        assertEquals(View.VISIBLE, view(R.id.enterOrSwipeCardBox).getVisibility());
        plug(false);
        assertEquals(View.VISIBLE, view(R.id.enterCardReaderBox).getVisibility());
        plug(true);
        // 34 s covers the 2 s start after plugging and 30 s without a card, with 2 s to spare.
        idleFor(34); // the start 2 s after plugging, then 30 s without a card
        assertEquals(ConfigReaderActivity.class, next().getClass());
        // The setup opened after the timeout must not offer a way back.
        assertFalse(current.getIntent().getBooleanExtra("canBack", true));
    }

    @Test
    public void emvSwipeRetriesTheFirstTimeoutThenAsks() {
        plug(true);
        Activity menu = setUp(1);
        clickDialog(R.id.btnOk);
        pay(menu);
        // The first 31 s timeout restarts the read without a dialog; only the second shows
        // reader_timeout_need_restart.
        idleFor(31); // no card: read again at once
        assertNull(dialog());
        idleFor(31);
        assertEquals(app.getString(R.string.reader_timeout_need_restart), ((TextView) dialog().findViewById(R.id.messageView)).getText().toString());
        clickDialog(R.id.btnCancel); // "load" the configuration again
        assertEquals(ConfigEmvSwipeReaderActivity.class, next().getClass());
    }

    @Test
    public void wisePadOutOfRangeIsNotFoundAndRetriedUntilOn() {
        Activity menu = pairedWisePad(activate());
        WisePadController.setDeviceInRange(null);
        pay(menu);
        long start = System.currentTimeMillis();
        idleFor(6); // the connect times out: not found at once, the service starts over 3 s later
        // Measures wall time across idleFor, so a connect that blocks the main thread for 3 s
        // fails the test.
        assertTrue("the screen hung", System.currentTimeMillis() - start < 3000);
        assertEquals(View.VISIBLE, view(R.id.enterCardReaderBox).getVisibility());
        WisePadController.setDeviceInRange(ADDRESS);
        idleFor(6);
        waitFor("the card asked for", () -> view(R.id.enterOrSwipeCardBox).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wisePadUnpairedFromThePhoneIsRetriedWithoutHoldingTheScreen() {
        Activity menu = pairedWisePad(activate());
        // Emptying the bonded devices makes the paired reader unknown to the phone, until pair()
        // bonds it again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        pay(menu);
        long start = System.currentTimeMillis();
        idleFor(7); // not among the paired devices: the service asks again each 3 s, the screen free meanwhile
        assertTrue("the screen hung", System.currentTimeMillis() - start < 3000);
        pair("WisePad");
        idleFor(4);
        waitFor("the card asked for", () -> view(R.id.enterOrSwipeCardBox).getVisibility() == View.VISIBLE);
    }
}
