package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.utils.updateapp.CheckUpdate;
import ru.drarelor.merchant.utils.updateapp.Build;
import ru.drarelor.merchant.view.SplashScreen;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.pages.secure.ActivationActivity;
import ru.drarelor.merchant.view.pages.secure.PinActivity;
import ru.drarelor.yandex.view.pages.secure.CompanySmsActivationActivity;

/**
 * Job of issue 5: the start reads the update file; a newer build is offered, the same or an older
 * one is not, and a critical one blocks activation.
 */
public class UpdateTest extends AppTest {

    /**
     * Stores one Build in backend.store.update and replaces any earlier offer. Its title is
     * "Update " plus the version, which is the exact text offered() looks for; the date and
     * description are fixed.
     */
    private void offer(String version, boolean critical) {
        Build b = new Build();
        b.setBuildVersion(version);
        b.setBuildDate("01.08.2026");
        b.setTitle("Update " + version);
        b.setDescription("A new build");
        b.setCritical(critical);
        backend.store.update = b;
    }

    /**
     * Matches whole trimmed texts only, so "Update 1.0" does not count as an offer of "1.0.1" and
     * the reverse.
     */
    private boolean offered(String version) {
        return screen().stream().anyMatch(t -> t.trim().equals("Update " + version));
    }

    @Test
    public void newerBuildIsOfferedAndPinGoesOn() {
        activate();
        offer("1.0.1", false);
        assertEquals(PinActivity.class, start().getClass());
        assertTrue(screen().toString(), offered("1.0.1"));
        // The offer is not critical, so dismissing it must leave the PIN entry working through to
        // the menu.
        clickDialog(R.id.btnOk);
        type(R.id.pinInput, "1234");
        assertEquals(MenuActivity.class, next().getClass());
    }

    @Test
    public void sameOrOlderBuildIsNotOffered() {
        activate();
        // Each pass replaces the offer and starts the app again from scratch; the version is the
        // assertion message, so a failure names the build that was shown.
        for (String version : new String[]{"1.0.0", "0.9.12"}) {
            offer(version, false);
            assertEquals(PinActivity.class, start().getClass());
            assertFalse(version, offered(version));
        }
    }

    @Test
    public void criticalBuildBlocksActivation() {
        // There is no activate() here, so the start leads into SMS activation with a critical
        // offer.
        offer("1.1", true);
        start();
        assertEquals(ActivationActivity.class, askSms("9161234567", "123456789").getClass());
        assertTrue(screen().toString(), offered("1.1"));
        // The phone is typed as 9161234567, but the backend keeps it as 79161234567.
        type(R.id.numDogInput, String.valueOf(backend.store.byPhone("79161234567").account));
        type(R.id.actCodeInput, backend.store.byPhone("79161234567").smsCode);
        click(R.id.button1);
        idle();
        // The activation request must not reach the backend at all; the whole request log is the
        // failure message.
        assertFalse(backend.log.toString(), backend.log.toString().contains(backend.activationPath));
    }

    @Test
    public void updateFileWithoutVersionAsksToUpdate() {
        activate();
        // Replaces the backend's answer for the update file with XML that has a title but no
        // version element.
        backend.on("/update/" + backend.updateName + ".xml", req -> "<app>\n<title>Broken</title>\n</app>\n");
        start();
        assertTrue(screen().toString(), screen().contains(app.getString(R.string.update_it)));
    }

    @Test
    public void screenRecreatedAfterTheProcessDiedAsksToUpdate() {
        activate();
        CheckUpdate.appFix = null; // the check's result died with the process, the intent kept its extra
        // Builds the screen directly from an intent that still says an update is available.
        current = Robolectric.buildActivity(PinActivity.class, new Intent(app, PinActivity.class).putExtra(Extras.updateAvailable, true)).setup().get();
        idle();
        assertTrue(screen().toString(), screen().contains(app.getString(R.string.update_it)));
    }

    @Test
    public void checkWithoutNetworkOffersAnotherAttempt() {
        // With the network off, the update check fails, and the splash screen has to offer a retry
        // rather than go on.
        network(false);
        current = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        waitFor("the retry offer", () -> screen().contains(app.getString(R.string.another_attempt)));
        network(true);
        clickDialog(R.id.btnTop);
        assertEquals(CompanySmsActivationActivity.class, next().getClass());
        // After the retry, a request for the update file must be on record.
        assertNotNull(backend.last("/update/" + backend.updateName + ".xml"));
    }
}
