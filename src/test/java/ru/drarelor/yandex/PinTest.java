/*
 * Exercises the PIN screen under Robolectric after the test account is activated. A wrong entry is
 * cleared, the right one opens the menu, and a changed PIN unlocks on the next start. The second
 * button leads to SMS activation, and a need_reactivation reply from the activation call leads
 * back there too. services() empties the application's queue of started services, so a test calls
 * it once to discard earlier starts and again to see only what the unlock started. Checks end on
 * the "hash" extra or on what the started services write to Settings and send to the backend,
 * compared with the record the fake backend keeps for phone 79161234567.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;
import backend.Store;
import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ofd.OFDStatus;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgFiscalDataService;
import ru.drarelor.merchant.utils.bg.ofd.OFDRegStatusService;
import ru.drarelor.merchant.utils.bg.settings.SyncSettingsService;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.pages.secure.ChangePinActivity;
import ru.drarelor.merchant.view.pages.secure.PinActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsPager;
import ru.drarelor.yandex.view.pages.secure.CompanySmsActivationActivity;

/**
 * Jobs of issue 5 after activation: unlock with the PIN, change it, re-activate, and the
 * services the PIN screen starts.
 */
public class PinTest extends AppTest {

    /** The services started since the last call, by class name. */
    Map<String, Intent> services() {
        Map<String, Intent> out = new HashMap<>();
        // getNextStartedService removes each intent it returns, so the loop drains the queue until
        // null. Keyed by class name, a service started twice keeps only its last intent.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) out.put(i.getComponent().getClassName(), i);
        return out;
    }

    @Test
    public void wrongPinIsClearedThenRightOneUnlocks() {
        activate();
        assertEquals(PinActivity.class, start().getClass());
        type(R.id.pinInput, "12");
        // Two digits submitted with button1 bring up the code_describe message instead of a PIN
        // check.
        click(R.id.button1);
        assertTrue(screen().contains(app.getString(R.string.code_describe)));
        clickDialog(R.id.btnOk);
        // No button press follows, so four typed digits alone are expected to be checked.
        type(R.id.pinInput, "0000");
        assertTrue(screen().contains(app.getString(R.string.current_code_wrong)));
        clickDialog(R.id.btnOk);
        // Dismissing the wrong-PIN dialog must leave the field empty for the next try.
        assertEquals("", ((EditText) view(R.id.pinInput)).getText().toString());
        // Discards services started before the unlock, so the next services() call holds only
        // those the correct PIN started.
        services();
        type(R.id.pinInput, "1234");
        assertEquals(MenuActivity.class, next().getClass());
        String hash = backend.store.byPhone("79161234567").hash;
        Map<String, Intent> started = services();
        // All three services must carry the stored device hash. The simple name is the assertion
        // message, and a service that was not started fails with a NullPointerException on get.
        for (Class<?> c : new Class<?>[]{OFDRegStatusService.class, SyncSettingsService.class, BgFiscalDataService.class}) {
            assertEquals(c.getSimpleName(), hash, started.get(c.getName()).getStringExtra("hash"));
        }
    }

    @Test
    public void changedPinUnlocksWithTheSameSecret() {
        activate();
        click(R.id.settingsMenu);
        assertEquals(SettingsPager.class, next().getClass());
        // The settings rows appear only after the screen has loaded them, so this polls instead of
        // asserting at once.
        waitFor("the settings rows", () -> screen().contains(app.getString(R.string.code_pin)));
        clickText(app.getString(R.string.code_pin));
        assertEquals(ChangePinActivity.class, next().getClass());
        // The current PIN 1234 and the new one 5678 are typed into separate fields before a single
        // submit.
        type(R.id.pinInput, "1234");
        type(R.id.newPinInput, "5678");
        click(R.id.button1);
        assertTrue(screen().contains(app.getString(R.string.pin_changed_success)));
        clickDialog(R.id.btnOk);
        assertEquals(MenuActivity.class, next().getClass());
        // Reopens the app to reach the PIN screen again, then drains the queue so only the new
        // unlock's services are checked.
        start();
        services();
        type(R.id.pinInput, "5678");
        assertEquals(MenuActivity.class, next().getClass());
        assertEquals(backend.store.byPhone("79161234567").hash, services().get(SyncSettingsService.class.getName()).getStringExtra("hash"));
    }

    @Test
    public void reactivationFromPinScreen() {
        activate();
        start();
        // button2 on the PIN screen is the way back to SMS activation.
        click(R.id.button2);
        assertEquals(CompanySmsActivationActivity.class, next().getClass());
    }

    @Test
    public void needReactivationResultGoesBackToActivation() {
        // Every activation request gets the need_reactivation failure, whatever the SMS code or
        // account number.
        backend.on(backend.activationPath, req -> Backend.fail(APIResult.need_reactivation, null));
        start();
        askSms("9161234567", "123456789");
        // The account number is taken from the backend's record, so it matches what the server
        // expects.
        type(R.id.numDogInput, String.valueOf(backend.store.byPhone("79161234567").account));
        type(R.id.actCodeInput, "123456");
        click(R.id.button1);
        assertEquals(CompanySmsActivationActivity.class, next().getClass());
    }

    @Test
    public void servicesDoTheirCalls() {
        activate();
        Store.Device d = backend.store.byPhone("79161234567");
        d.ofd = OFDStatus.REGISTERED;
        d.delayedSignature = true;
        // Stores one local fiscal record, using the first constant of each enum, an amount of
        // 150.0 and an empty item list, for BgFiscalDataService to send.
        FiscalDataProvider.getInstance(app).insert(null, 77, "ptk", FiscalizationType.values()[0], ReceiptType.values()[0], "1", "2", new ArrayList<ReceiptItem>(), 150.0, "text");
        for (Class<? extends Service> c : new Class[]{OFDRegStatusService.class, SyncSettingsService.class, BgFiscalDataService.class}) {
            // Builds each service directly with the device hash, skipping the PIN screen.
            // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(c, new Intent(app, c).putExtra("hash", d.hash)).create().startCommand(0, 1);
        }
        // The services do their work in the background, so each result is polled for.
        waitFor("the OFD status", () -> new Settings(app).getOFDRegStatus() == OFDStatus.REGISTERED);
        waitFor("the remote settings", () -> new Settings(app).isDelayedSignatureEnabled());
        waitFor("the fiscal data", () -> backend.last("/payments/PutReceipt") != null);
        assertEquals(d.hash, backend.last("/payments/PutReceipt").param("deviceHash"));
        // What the user then sees: no OFD mark, the delayed signature on.
        click(R.id.settingsMenu);
        next();
        // Once the status is REGISTERED in Settings, the OFD button on the menu is hidden.
        assertEquals(View.GONE, view(R.id.btnOfd).getVisibility());
        waitFor("the settings rows", () -> screen().contains(app.getString(R.string.delay_signature_enabled)));
    }
}
