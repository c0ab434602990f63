/*
 * Checks activation through AppTest.activate. For a company payCode, the SMS request, the
 * activation request and the stored settings are compared with the backend's record of the device.
 * For a payCode starting 4100, it checks the individual's path and typeface.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import backend.Backend;
import backend.Store;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.TypeFace;

/**
 * Job: a fresh app is activated by SMS through its own screens, sets a PIN and reaches the menu.
 */
public class ActivationTest extends AppTest {

    @Test
    public void companyActivatesAndSetsPin() {
        // activate returns the last screen it built, which must be the menu.
        assertEquals(MenuActivity.class, activate("9161234567", "123456789", "1234").getClass());
        // The device is looked up with the 7 the app puts before the 10 typed digits.
        Store.Device device = backend.store.byPhone("79161234567");
        Backend.Req sms = backend.last("/activate/companysmsactivation");
        assertEquals("79161234567", sms.param("phone"));
        assertEquals("123456789", sms.param("payCode"));
        // The activation request must carry the account and the SMS code that the backend
        // generated for that device.
        Backend.Req act = backend.last(backend.activationPath);
        assertEquals(String.valueOf(device.account), act.param("account"));
        assertEquals(device.smsCode, act.param("activationCode"));
        Settings settings = new Settings(app);
        assertEquals(String.valueOf(device.id), settings.getDeviceId());
        assertEquals(TypeFace.ur, settings.getTypeFace());
        assertNotNull(settings.getEncryptHash());
    }

    @Test
    public void individualKeepsTypeFace() {
        // A payCode starting 4100 takes /activate/smsactivation instead of the company path and
        // leaves fiz stored.
        activate("9167654321", "410012345678", "4321");
        assertNotNull(backend.last("/activate/smsactivation"));
        assertEquals(TypeFace.fiz, new Settings(app).getTypeFace());
    }
}
