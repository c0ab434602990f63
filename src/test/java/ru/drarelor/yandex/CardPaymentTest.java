/*
 * Drives card payments end to end through the app's screens, using the backend and card devices
 * from AppTest, then checks the Store.Op the backend recorded. The helpers pay, toSignature and op
 * chain the common steps: activate, store the reader, open the reader screen with the reader
 * plugged in, present a card. Network loss comes from AppTest.network, and background services are
 * started by hand with run. op() reads the newest stored operation, so each test relies on its own
 * payment being the last one added.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Store;
import devices.Card;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgSendEReceiptService;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignService;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;
import ru.drarelor.merchant.utils.bg.settings.SyncSettingsService;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.pages.bill.ConfirmCardActivity;
import ru.drarelor.merchant.view.pages.bill.NotifyActivity;
import ru.drarelor.merchant.view.pages.bill.auth.AuthActivity;
import ru.drarelor.merchant.view.pages.bill.receipt.ReceiptActivity;
import ru.drarelor.merchant.view.pages.bill.sign.CheckNonSignedPaymentActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsCheckedHandler;

/**
 * Jobs of the card payment (issue 8): chip payments with a PIN or a signature, a stripe payment,
 * the signature sent or kept for later, a void, the e-receipt, unsigned payments left behind and
 * the individual's payment; then the rules they rest on.
 */
@Config(shadows = ServiceBinding.class)
public class CardPaymentTest extends AppTest {

    /** From the menu to the reader screen of a payment, the reader plugged in. */
    void pay(String amount, String desc) {
        payByCard(amount, desc);
        // The sticky headset broadcast comes after the reader screen opens; present then waits
        // until that screen asks for a card.
        plug(true);
    }

    /** A company's chip payment by DRD50 up to the signature screen. */
    void toSignature() {
        // activate() uses phone 9161234567, so later lookups use 79161234567.
        activate();
        // reader() only dismisses the chooser and stores DRD50, so present hands the card to the
        // DRD50 service.
        reader(ReaderType.Datex_drd50);
        pay("150", "Coffee");
        // VISA carries no PIN, so this chip payment ends on the signature screen.
        present(VISA);
        assertEquals(SignatureActivity.class, next().getClass());
    }

    Store.Op op() {
        // The last element of ops is the newest operation, taken to be the test's payment.
        return backend.store.ops.get(backend.store.ops.size() - 1);
    }

    @Test
    public void chipPaymentWithSignature() {
        toSignature();
        sign();
        assertEquals(ReceiptActivity.class, next().getClass());
        Store.Op op = op();
        // A delta of 0 demands that the typed 150 is stored exactly.
        assertEquals(150, op.amount, 0);
        assertEquals("Coffee", op.description);
        // Of 4276000011112222, only the first six and last four digits are kept.
        assertEquals("427600******2222", op.maskedCardNumber);
        assertEquals(CardType.visa, op.cardType);
        assertEquals(Store.State.approved, op.state);
        // The stored signature bytes start with the GIF header, so the pad drawing was uploaded as
        // an image.
        assertEquals("GIF", new String(op.signature, 0, 3));
        // button2 leaves the receipt screen for the menu without typing any address.
        click(R.id.button2);
        assertEquals(MenuActivity.class, next().getClass());
    }

    @Test
    public void chipPaymentWithAppChoiceAndPinGoesToTheEReceipt() {
        activate();
        reader(ReaderType.BBpos_EmvSwipe);
        pay("99.50", "Book");
        // A chip card with two applications and PIN 4321 brings up both dialogs: the application
        // choice first, then PIN entry.
        Card card = new Card("5469000033334444", "2911", true, "4321");
        card.apps = new String[]{"MASTERCARD", "MAESTRO"};
        present(card);
        waitFor("the application choice", () -> dialog() != null && dialog().findViewById(R.id.radiobuttons) != null);
        ((ViewGroup) dialog().findViewById(R.id.radiobuttons)).getChildAt(1).performClick();
        // Row 1, clicked just above, is MAESTRO, the second entry of card.apps.
        clickDialog(R.id.btnOk);
        waitFor("the PIN", () -> dialog() != null && dialog().findViewById(R.id.editValue) != null);
        ((EditText) dialog().findViewById(R.id.editValue)).setText("4321");
        clickDialog(R.id.btnOk);
        // After the PIN, the flow skips the signature: the receipt screen comes next and no
        // /payments/sign request is made.
        assertEquals(ReceiptActivity.class, next().getClass());
        assertTrue(screen().contains(app.getString(R.string.receipt_exclamation_card)));
        // Typing an email and pressing button1 sends the e-receipt, and the address ends up in
        // op.contacts.
        type(R.id.emailInput, "buyer@example.com");
        click(R.id.button1);
        assertEquals(MenuActivity.class, next().getClass());
        Store.Op op = op();
        assertEquals(Store.State.approved, op.state);
        assertEquals(CardType.masterCard, op.cardType);
        assertNull(backend.last("/payments/sign"));
        // EMV tag 50, the application label in the authorisation data, proves that the chosen
        // application was the one authorised.
        assertEquals("MAESTRO", Card.text(Card.find(backend.last("/payments/auth/emv").param("emvData"), "50")));
        assertEquals("[buyer@example.com]", op.contacts.toString());
    }

    @Test
    public void drd50ChipWithTwoApplicationsAuthorisesTheChosenOne() {
        activate();
        reader(ReaderType.Datex_drd50);
        pay("80", "Lunch");
        Card card = new Card("5469000033334444", "2911", true, null);
        card.apps = new String[]{"MASTERCARD", "MAESTRO"};
        present(card);
        waitFor("the application choice", () -> dialog() != null && dialog().findViewById(R.id.radiobuttons) != null);
        // Both application labels are shown to the user before the choice.
        assertTrue(screen().containsAll(Arrays.asList("MASTERCARD", "MAESTRO")));
        ((ViewGroup) dialog().findViewById(R.id.radiobuttons)).getChildAt(1).performClick();
        clickDialog(R.id.btnOk);
        // This card has no PIN, so the DRD50 flow goes on to the signature screen.
        assertEquals(SignatureActivity.class, next().getClass());
        assertEquals("MAESTRO", Card.text(Card.find(backend.last("/payments/auth/emv").param("emvData"), "50")));
    }

    @Test
    public void stripePaymentIsConfirmedThenAuthorisedAndSigned() {
        activate();
        reader(ReaderType.Datex_drd50);
        pay("20", "Tea");
        // false makes it a stripe card, which the app sends to /payments/confirmcard before
        // authorising.
        Card card = new Card("4276000055556666", "3012", false, null);
        present(card);
        assertEquals(ConfirmCardActivity.class, next().getClass());
        Backend.Req confirm = backend.last("/payments/confirmcard");
        // The confirmation carries the raw track 2, the id the DRD50 reports and the reader type's
        // numeric value.
        assertEquals(card.track2(), confirm.param("track2"));
        assertEquals("DRD50-0001", confirm.param("reader"));
        assertEquals(String.valueOf(ReaderType.Datex_drd50.value()), confirm.param("readerType"));
        // The confirm screen hides all but the last four digits.
        assertTrue(screen().contains("**** **** **** 6666"));
        click(R.id.btnConfirm);
        assertEquals(AuthActivity.class, next().getClass());
        // AuthActivity moves on to the signature screen by itself, so two next() calls follow a
        // single click.
        assertEquals(SignatureActivity.class, next().getClass());
        assertEquals("DRD50-0001", backend.last("/payments/auth").param("msTrackData"));
        sign();
        assertEquals(ReceiptActivity.class, next().getClass());
        Store.Op op = op();
        assertEquals("427600******6666", op.maskedCardNumber);
        assertEquals(20, op.amount, 0);
        assertEquals("GIF", new String(op.signature, 0, 3));
    }

    @Test
    public void delayedSignatureIsKeptAndUploadedWhenTheNetworkComesBack() {
        activate();
        reader(ReaderType.Datex_drd50);
        // The setting is switched on server-side for the device, then pulled in by running
        // SyncSettingsService, whose start Robolectric only records.
        backend.store.byPhone("79161234567").delayedSignature = true;
        run(SyncSettingsService.class);
        // The sync runs in the background, so the test waits for local Settings to show it before
        // paying.
        waitFor("the delayed signature on", () -> new Settings(app).isDelayedSignatureEnabled());
        pay("150", "Coffee");
        present(VISA);
        assertEquals(SignatureActivity.class, next().getClass());
        // Offline during signing, the signature is queued locally (count 1) while the server
        // operation has none yet.
        network(false);
        sign();
        assertEquals(ReceiptActivity.class, next().getClass());
        assertEquals(1, BgSignTools.getCountSign(app));
        assertNull(op().signature);
        // network(true) restores the NetworkInfo saved on the first call; the queued upload runs
        // once BgSignService is started, and the queue is polled until empty.
        network(true);
        run(BgSignService.class);
        waitFor("the upload", () -> BgSignTools.getCountSign(app) == 0);
        assertEquals("GIF", new String(op().signature, 0, 3));
    }

    @Test
    public void paymentIsCanceledFromTheSignatureScreenOnceTheNetworkIsBack() {
        toSignature();
        network(false);
        // Canceling offline asks for confirmation, then reports that there is no network; the pad
        // stays shown and the payment stays approved.
        clickText(app.getString(R.string.sign_cancel_payment));
        clickDialog(R.id.btnOk);
        waitFor("the network message", () -> screen().contains(app.getString(R.string.network_is_not_available)));
        clickDialog(R.id.btnOk);
        assertEquals(View.VISIBLE, view(R.id.signingBox).getVisibility());
        assertEquals(Store.State.approved, op().state);
        network(true);
        // Back online, the same two clicks void the payment, and the message shows 150,00 followed
        // by the currency string.
        clickText(app.getString(R.string.sign_cancel_payment));
        clickDialog(R.id.btnOk);
        waitFor("the void", () -> screen().contains(app.getString(R.string.payment_canceled, "150,00 " + app.getString(R.string.r))));
        clickDialog(R.id.btnOk);
        assertEquals(MenuActivity.class, next().getClass());
        assertEquals(Store.State.voided, op().state);
    }

    @Test
    public void unsignedPaymentLeftBehindIsSignedAtTheNextStart() {
        toSignature();
        // relaunch types PIN 1234, the one activate() set; the menu then opens the screen for the
        // unsigned Coffee payment.
        assertEquals(MenuActivity.class, relaunch().getClass());
        assertEquals(CheckNonSignedPaymentActivity.class, next().getClass());
        assertTrue(screen().toString().contains("Coffee"));
        click(R.id.btnSign);
        assertEquals(SignatureActivity.class, next().getClass());
        sign();
        assertEquals(ReceiptActivity.class, next().getClass());
        assertEquals("GIF", new String(op().signature, 0, 3));
    }

    @Test
    public void duplicateEmailIsSentInTheBackgroundAfterASignedPayment() {
        Activity menu = activate();
        reader(ReaderType.Datex_drd50);
        Setting row = new Setting();  // its settings row in the edit state: the address typed, then Save
        row.type = SettingType.duplicate_receipt_email;
        row.checked = true;
        // The row is built off-screen against the menu Activity, so the address is saved without
        // opening the settings screen.
        View item = Builder.getView(row, menu, menu.getLayoutInflater(), new SettingsCheckedHandler(menu, null));
        ((EditText) item.findViewById(R.id.email4Receipt)).setText("copy@shop.ru");
        item.findViewById(R.id.btnEdit).performClick();
        pay("150", "Coffee");
        present(VISA);
        assertEquals(SignatureActivity.class, next().getClass());
        sign();
        assertEquals(ReceiptActivity.class, next().getClass());
        click(R.id.button2);
        assertEquals(MenuActivity.class, next().getClass());
        // run() creates and starts the service, execute is called directly, and the test then
        // waits until the service stops itself.
        BgSendEReceiptService service = run(BgSendEReceiptService.class);
        service.execute();  // what its timer runs 90 s later
        waitFor("the pending e-receipts sent", () -> shadowOf(service).isStoppedBySelf());
        // No e-receipt is left pending, and the copy address is the only contact recorded.
        assertEquals(0, PaymentsProvider.getInstance(app).countNeedSendEReceipt());
        assertEquals("[copy@shop.ru]", op().contacts.toString());
    }

    @Test
    public void individualPaysWithTipsAndGetsTheReceiptBySms() {
        // A 4100 payCode makes this an individual's account, so payment goes through
        // PayFizActivity and the yandex ReceiptActivity.
        activate("9167654321", "410012345678", "4321");
        reader(ReaderType.Datex_drd50);
        payAsIndividual("200", "+7 916 111-22-33");
        // Unlike pay, payAsIndividual does not plug in the reader, so it is plugged here.
        plug(true);
        present(VISA);
        assertEquals(SignatureActivity.class, next().getClass());
        sign();
        // For an individual, signing leads to NotifyActivity, which shows the typed phone as
        // +79161112233.
        assertEquals(NotifyActivity.class, next().getClass());
        assertTrue(screen().toString().contains("+79161112233"));
        Store.Op op = op();
        // The typed 200 plus the 50 chosen with rb50 gives 250 on the server.
        assertEquals(250, op.amount, 0);
        assertEquals("[+79161112233]", op.contacts.toString());
    }

    @Test
    public void cardAbortsWhenTheIssuerDeclines() {
        activate();
        reader(ReaderType.Datex_drd50);
        pay("150", "Coffee");
        // Same number as VISA, with 1912 in place of 3012; the operation ends declined and the app
        // reports that the card aborted.
        present(new Card("4276000011112222", "1912", true, null));
        waitFor("the abort", () -> screen().contains(app.getString(R.string.api_transaction_aborted_by_card)));
        clickDialog(R.id.btnOk);
        assertEquals(MenuActivity.class, next().getClass());
        // No further screen is queued, so the declined payment is not left for signing.
        assertNull("nothing left to sign", shadowOf(app).getNextStartedActivity());
        assertEquals(Store.State.declined, op().state);
    }

    @Test
    public void blankSignatureIsSentAgainAfterADroppedConnection() {
        toSignature();
        network(false);
        // Continuing without drawing sends a blank signature; offline, the app shows its resend
        // text and retries once network(true) arrives, then opens the receipt.
        clickText(app.getString(R.string.sign_continue));
        clickDialog(R.id.btnOk);
        waitFor("the resend", () -> screen().toString().contains(app.getString(R.string.sign_repeat_sending)));
        network(true);
        assertEquals(ReceiptActivity.class, next().getClass());
        assertEquals("GIF", new String(op().signature, 0, 3));
    }

    @Test
    public void voidOfAVoidedPaymentIsRefused() {
        toSignature();
        op().state = Store.State.voided;  // canceled meanwhile, e.g. in the merchant's account
        // The app still holds the payment as approved, so it attempts the void, and the backend's
        // refusal appears as api_wrong_payment_status.
        clickText(app.getString(R.string.sign_cancel_payment));
        clickDialog(R.id.btnOk);
        waitFor("the refusal", () -> screen().contains(app.getString(R.string.api_wrong_payment_status)));
    }
}
