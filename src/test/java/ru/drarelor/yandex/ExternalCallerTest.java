/*
 * Starts the app's entry points for another app from a caller screen. It steps through each screen
 * they open and checks the result code and error handed back, plus what the fake server stored.
 * screens holds the caller at 0 and every opened screen after it, in order. result walks that list
 * back from the end, handing each finishing screen's result to the one before it. It then reads
 * the code from screens.get(1), the first screen, whose result reaches the caller.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Store;
import ru.drarelor.api.APIErrorResult;
import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.view.pages.bill.PayActivity;
import ru.drarelor.merchant.view.pages.bill.auth.AuthActivity;
import ru.drarelor.merchant.view.pages.bill.receipt.ReceiptActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivity;
import ru.drarelor.merchant.view.pages.secure.PinActivity;

/**
 * Jobs of issue 12: another app calls ViewLocator (card and cash payment, PIN check, a failure)
 * and gets the result back. The reader test by apiOpen is ReaderTest.readerTestSucceedsOnceTheReaderReads.
 */
@Config(shadows = ServiceBinding.class)
public class ExternalCallerTest extends AppTest {

    /** The caller, then each screen the app opened for it. */
    private final List<Activity> screens = new ArrayList<>();

    /** The app activated with DRD50, then the calling app's screen (current), its intent naming its package. */
    Activity caller() {
        activate();
        reader(ReaderType.Datex_drd50);
        screens.add(caller(new Intent().putExtra("packageName", "com.example.shop")));
        return current;
    }

    /**
     * Makes the screen the app just started current and records it after the previous ones.
     */
    Activity step() {
        screens.add(next());
        return current;
    }

    /** The card reader screen of apiPayment: the reader plugged in, the card presented. */
    void pay(int amount, String email) {
        // Amounts are in hundredths: 15000 here is stored as 150, and 25050 in the cash test is
        // stored as 250.5.
        ViewLocator.apiPayment(caller(), 5, "com.example.shop", "1234", amount, 200, "Coffee", null, null, email, false, false);
        assertEquals(CardReaderActivity.class, step().getClass());
        plug(true);
        present(VISA);
    }

    /** Hands each finished screen's result to the one that started it, as Android does; returns the caller's code. */
    int result() {
        waitFor("the screen to finish", current::isFinishing);
        // Stops at index 1 or at the first screen still open, so only a finished chain reaches the
        // first screen.
        for (int i = screens.size() - 1; i > 1 && screens.get(i).isFinishing(); i--) {
            current = screens.get(i);
            backTo(screens.get(i - 1));
        }
        assertTrue(screens.get(1).isFinishing());
        return shadowOf(screens.get(1)).getResultCode();
    }

    APIErrorResult error() {
        Intent data = shadowOf(screens.get(1)).getResultIntent();
        // Null when there is no result intent; otherwise whatever errorResult it carries.
        return data == null ? null : (APIErrorResult) data.getSerializableExtra("errorResult");
    }

    @Test
    public void cardPaymentIsSignedAndReturnsSuccess() {
        pay(15000, "buyer@example.com");
        assertEquals(SignatureActivity.class, step().getClass());
        sign();
        assertEquals(ReceiptActivity.class, step().getClass());
        click(R.id.button1); // the caller's e-mail is filled in
        assertEquals(APIResult.success.code, result());
        assertNull(error());
        Store.Op op = backend.store.ops.get(0);
        assertEquals(Store.State.approved, op.state);
        assertEquals(150, op.amount, 0);
        // The stored signature is a GIF image, judged by its first three bytes.
        assertEquals("GIF", new String(op.signature, 0, 3));
        assertEquals("[buyer@example.com]", op.contacts.toString());
        assertEquals("20", backend.last("/payments/auth/emv").param("valueAddedTaxRate"));
        // Both requests are marked as made for an external caller.
        assertTrue(backend.last("/payments/auth/emv").external && backend.last("/payments/sign").external);
    }

    @Test
    public void cashPaymentGoesStraightOnAndReturnsSuccess() {
        ViewLocator.apiCashPayment(caller(), 6, "com.example.shop", "1234", 25050, 100, "Tea", null, false, false);
        assertEquals(PayActivity.class, step().getClass());
        assertEquals(AuthActivity.class, step().getClass());
        assertEquals(APIResult.success.code, result());
        Store.Op op = backend.store.ops.get(0);
        assertEquals(Store.Kind.cash, op.kind);
        assertEquals(250.5, op.amount, 0);
        assertEquals("Tea", op.description);
        assertTrue(backend.last("/payments/cashpayment").external);
    }

    @Test
    public void pinCheckReturnsBackOrVerified() {
        ViewLocator.goToPin2(caller());
        assertEquals(PinActivity.class, step().getClass());
        // A back press is sent as a down event and then an up event.
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(APIResult.back.code, result());
        // The finished PIN screen is dropped so the second one becomes screens.get(1).
        screens.remove(1);
        ViewLocator.goToPin2(current = screens.get(0));
        step();
        // Typing the right PIN finishes the screen without a button.
        type(R.id.pinInput, "1234");
        assertEquals(APIResult.pin_verified.code, result());
    }

    @Test
    public void serverNotAnsweringComesBackWithErrorResult() {
        // No answer at all, which the app treats as a timeout.
        backend.on("/emv/init", req -> null);
        pay(15000, null);
        assertEquals(APIResult.connection_timeout.code, result());
        assertEquals(APIResult.connection_timeout.code, error().code);
        assertEquals(app.getString(R.string.server_not_available_try_later), error().message);
        assertTrue(backend.last("/emv/init").external);
        // The failed init left no operation on the server.
        assertTrue(backend.store.ops.isEmpty());
    }
}
