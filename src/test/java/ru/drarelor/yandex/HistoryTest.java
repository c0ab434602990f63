package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import backend.Store;
import devices.Card;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.FragmentTabs;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.pages.bill.RefundActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivity;
import ru.drarelor.merchant.view.pages.statistic.PayInfoActivity;
import ru.drarelor.merchant.view.pages.statistic.calendar.CalendarActivity;

/**
 * Jobs of the payment history (issue 10): lists by kind with count and total, a period chosen in
 * the calendar, one operation's details with its actions.
 */
@Config(shadows = ServiceBinding.class)
public class HistoryTest extends AppTest {

    /** Keeps an operation of the device (activated first), minutes after today's start (negative: days before). */
    private Store.Op op(Store.Kind kind, Store.State state, double amount, int minutes) {
        // Activates only for the first operation; later calls reuse the running app.
        if (current == null) activate();
        Store.Op o = keep(kind, state, amount);
        // Long arithmetic keeps large offsets from overflowing int. For example, -3 * 1440 + 600
        // minutes is 10:00 three days before today.
        o.time = new Date(SystemTools.getStartTime(System.currentTimeMillis()).getTime() + minutes * 60000L);
        return o;
    }

    /** From the main menu to the history list of the menu entry titled item; waits for the list. */
    private List<String> history(int item) {
        click(R.id.historyMenu);
        next();
        clickText(app.getString(item));
        next();
        // Robolectric's TabHost leaves the first tab unselected, as Android would not.
        if (current instanceof FragmentTabs) tab(0);
        return list();
    }

    /** Waits for the list's count and total, then gives the screen's texts. */
    private List<String> list() {
        // The list has loaded once its count and total are filled in.
        waitFor("the list", () -> current.findViewById(R.id.priceView) != null && ((TextView) current.findViewById(R.id.priceView)).length() > 0);
        return screen();
    }

    /** Taps the card payments tab i and waits for its list. */
    private List<String> tab(int i) {
        ((TabHost) view(android.R.id.tabhost)).setCurrentTab(i);
        // Lets the tab switch and its loading run.
        idle();
        return list();
    }

    /** Clicks row i of the list and opens that operation's details, waiting for them. */
    private List<String> row(int i) {
        ListView list = view(R.id.listView);
        // Passes the row's own view, with position and id both i, as a tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertEquals(PayInfoActivity.class, next().getClass());
        waitFor("the details", () -> screen().contains(app.getString(R.string.date_time)));
        return screen();
    }

    /** From an operation's details: its refund (sum: null keeps the whole), then home to the menu. */
    private void refundHome(String sum, String reason) {
        Activity details = current;
        refund(sum, reason);
        waitFor("the refund", () -> current.isFinishing());
        backTo(details);
        click(R.id.btnHome);
        assertEquals(MenuActivity.class, next().getClass());
    }

    @Test
    public void cardPaymentsByTab() {
        op(Store.Kind.card, Store.State.approved, 100, 10);
        op(Store.Kind.card, Store.State.approved, 250.5, 20);
        op(Store.Kind.card, Store.State.declined, 70, 30);
        op(Store.Kind.card, Store.State.voided, 30, 40);
        List<String> seen = history(R.string.payments_menu);
        assertEquals(FragmentTabs.class, current.getClass());
        // Only approved payments count here: 100 + 250.5 = 350,50. The declined and voided ones
        // sit on their own tabs.
        assertTrue(seen.toString(), seen.contains("2 payments approved, 350,50 RUB"));
        // Newest first.
        assertTrue(seen.toString(), seen.indexOf("250,50 RUB") < seen.indexOf("100,00 RUB"));
        seen = tab(1);
        assertTrue(seen.toString(), seen.contains("1 payment declined, 70,00 RUB"));
        seen = tab(2);
        assertTrue(seen.toString(), seen.contains("1 payment voided, 30,00 RUB"));
    }

    @Test
    public void periodFromCalendar() {
        op(Store.Kind.chargeback, Store.State.approved, 80, 10);
        Store.Op early = op(Store.Kind.chargeback, Store.State.approved, 45, -3 * 1440 + 600);
        early.reason = "Fraud";
        // The default period holds only today's operation, so the early one is not listed yet.
        assertTrue(history(R.string.chargeback).contains("1 chargeback, 80,00 RUB"));
        Activity list = current;
        click(R.id.btnCalendar);
        assertEquals(CalendarActivity.class, next().getClass());
        Calendar day = Calendar.getInstance();
        day.setTime(early.time);
        ((DatePicker) view(R.id.dateFrom)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((DatePicker) view(R.id.dateTill)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // From and till are the same day, so the period holds only the early operation.
        click(R.id.btnOk);
        // The calendar's result goes back to the list, which reloads for the period.
        backTo(list);
        waitFor("the period's list", () -> list().contains("1 chargeback, 45,00 RUB"));
        List<String> seen = row(0);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("45,00 RUB", "Fraud")));
    }

    @Test
    public void cardRefundFromDetailsAndItsPayment() {
        Store.Op pay = op(Store.Kind.card, Store.State.approved, 100, 10);
        history(R.string.payments_menu);
        List<String> seen = row(0);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(String.valueOf(pay.id), "100,00 RUB")));
        refundHome("40", "Broken");
        seen = history(R.string.refund);
        assertTrue(seen.toString(), seen.contains("1 refund, 40,00 RUB"));
        seen = row(0);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Broken", "40,00 RUB")));
        // A refund's details link to its payment by the payment's id.
        clickText(String.valueOf(pay.id));
        assertEquals(PayInfoActivity.class, next().getClass());
        waitFor("the payment", () -> screen().contains("100,00 RUB"));
        // 60 are left to refund.
        assertEquals(View.VISIBLE, view(R.id.btnRefund).getVisibility());
    }

    @Test
    public void cardRefundWithAnotherCardIsRefusedAndWithItsOwnApproved() {
        activate();
        reader(ReaderType.Datex_drd50);
        Store.Op pay = op(Store.Kind.card, Store.State.approved, 100, 10);
        pay.maskedCardNumber = "427600******2222";
        history(R.string.payments_menu);
        row(0);
        click(R.id.btnRefund);
        assertEquals(RefundActivity.class, next().getClass());
        // What RefundActivity does for a card payment in a build that takes the card again.
        current.getIntent().putExtra("amount", 100.0).putExtra(Extras.desc, "Broken");
        ViewLocator.goToCardReader(current, true, false);
        assertEquals(CardReaderActivity.class, next().getClass());
        plug(true);
        // This number does not match the payment's mask 427600******2222, so the refund is
        // refused.
        present(new Card("5469000033334444", "2911", true, null));
        waitFor("the refusal", () -> screen().contains(app.getString(R.string.api_card_not_recognized)));
        assertEquals(0, pay.refunded, 0);
        clickDialog(R.id.btnOk);
        plug(false);  // the reader taken out and back in reads again
        plug(true);
        // Matches the mask, so the whole 100 is refunded.
        present(new Card("4276000011112222", "2911", true, null));
        waitFor("the refund", () -> pay.refunded == 100);
    }

    @Test
    public void cashPaymentsWithOfflineOnes() {
        cashOn(activate());
        cash("150", "Tea");
        cash("200", "Tea");
        network(false);
        cash("50", "Tea");
        // Offline: only the payment kept on the device; its details and refund are kept there too.
        assertTrue(history(R.string.payments_cash_menu).contains("1 payment, 50,00 RUB"));
        assertTrue(row(0).contains("50,00 RUB"));
        refundHome(null, "Returned");
        assertTrue(history(R.string.refunds_cash).contains("1 refund, 50,00 RUB"));
        network(true);
        click(R.id.btnHome);
        next();
        List<String> seen = history(R.string.payments_cash_menu);
        // Online, the list joins the two server payments with the kept one: 150 + 200 + 50 = 400.
        // The kept one is the newest.
        assertTrue(seen.toString(), seen.contains("3 payments, 400,00 RUB"));
        assertTrue(seen.toString(), seen.indexOf("50,00 RUB") < seen.indexOf("200,00 RUB"));
    }

    @Test
    public void serverDownShowsOnlyOfflinePayments() {
        cashOn(activate());
        network(false);
        cash("50", "Tea");
        network(true);
        // The server does not answer (the app takes it as a timeout).
        backend.on("/history/cashpayments", req -> null);
        // With no answer from the server, the list falls back to the payment kept on the device.
        assertTrue(history(R.string.payments_cash_menu).contains("1 payment, 50,00 RUB"));
    }
}
