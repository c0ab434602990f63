package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import backend.Store;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.geo.LocationService;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentService;
import ru.drarelor.merchant.view.pages.bill.auth.AuthActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureActivity;

/**
 * Issue 13: the place of a payment. The payment screen starts LocationService (through
 * Scheduler), the service keeps the place the location manager reports, and it goes to the server
 * with the card's auth or with an offline cash payment's upload.
 */
@Config(shadows = ServiceBinding.class)
public class LocationTest extends AppTest {

    /** Runs the LocationService the payment screen started, and the network provider reports a place taken at time. */
    private void place(double lat, double lon, long time) {
        // Starts the service here because Robolectric does not run a service on its own.
        run(LocationService.class);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The simulated place also becomes the manager's last known location, so it is cleared
        // below.
        manager.simulateLocation(location);
        // Lets the service's listener take the update before the last known place is cleared.
        idle();
        manager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null); // the place is now only in last_location
    }

    @Test
    public void cardAuthCarriesThePlace() {
        activate();
        reader(ReaderType.Datex_drd50);
        paymentScreen("150", "Coffee");
        place(55.7558, 37.6173, new Date().getTime() + 60000); // the phone's clock a minute behind the network's
        click(R.id.btnCard);
        next();
        plug(true);
        present(VISA);
        assertEquals(SignatureActivity.class, next().getClass());
        Store.Op op = backend.store.ops.get(0);
        // Coordinates are doubles, so they are compared within 1e-6.
        assertEquals(55.7558, op.lat, 1e-6);
        assertEquals(37.6173, op.lon, 1e-6);
    }

    @Test
    public void offlineCashPaymentKeepsThePlaceUntilItsUpload() {
        cashOn(activate());
        network(false);
        paymentScreen("200", "Tea");
        place(59.9386, 30.3141, new Date().getTime());
        click(R.id.btnCash);
        assertEquals(AuthActivity.class, next().getClass());
        // The offline payment is stored off the main thread, so the test polls for it.
        waitFor("the offline payment", () -> EmergencyPaymentProvider.getInstance(app).loadPaymentList().size() == 1);
        assertEquals(59.9386, EmergencyPaymentProvider.getInstance(app).loadPaymentList().get(0).lat, 1e-6);
        // No operation reaches the server while the network is off.
        assertTrue(backend.store.ops.isEmpty());
        network(true);
        // The upload happens only once this service runs with the network back on.
        run(BgEmergencyPaymentService.class);
        waitFor("the upload", () -> !backend.store.ops.isEmpty());
        assertEquals(59.9386, backend.store.ops.get(0).lat, 1e-6);
        assertEquals(30.3141, backend.store.ops.get(0).lon, 1e-6);
    }
}
