/*
 * Opens the main menu after activation and checks where each entry leads, then the settings, help,
 * catalog and terms screens one by one. open sets current back to the menu before each tap, since
 * every opened screen becomes current, and it returns the screen started. Where a test needs only
 * the intent of a started activity, it reads that from Robolectric's record of started activities
 * instead of building the screen.
 */
package ru.drarelor.yandex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.PaymentsMenuActivity;
import ru.drarelor.merchant.view.pages.bill.PayActivity;
import ru.drarelor.merchant.view.pages.catalog.CatalogActivity;
import ru.drarelor.merchant.view.pages.help.HelpActivity;
import ru.drarelor.merchant.view.pages.reader.ConfigEmvSwipeReaderActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsPager;
import ru.drarelor.merchant.view.pages.web.WebBrowserActivity;
import ru.drarelor.yandex.view.pages.bill.PayFizActivity;
import ru.drarelor.yandex.view.pages.secure.CompanySmsActivationActivity;
import ru.drarelor.yandex.view.pages.secure.TermsServiceActivity;

/**
 * Jobs of issue 6: the main menu and the settings, help, catalog and terms screens.
 */
public class MenuSettingsTest extends AppTest {

    /** From the menu: opens the entry and returns the screen it leads to. */
    private Activity open(Activity menu, int entry) {
        current = menu;
        click(entry);
        return next();
    }

    @Test
    public void companyMenuOpensItsScreensAndBackLeaves() {
        Activity menu = activate();
        assertEquals("Company 123456789", ((TextView) view(R.id.caption)).getText().toString());
        // A company account hides the mode button and shows the OFD one.
        assertEquals(View.GONE, view(R.id.btnMode).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnOfd).getVisibility());
        assertEquals(PayActivity.class, open(menu, R.id.paymentMenu).getClass());
        assertEquals(PaymentsMenuActivity.class, open(menu, R.id.historyMenu).getClass());
        assertEquals(SettingsPager.class, open(menu, R.id.settingsMenu).getClass());
        assertEquals(HelpActivity.class, open(menu, R.id.helpMenu).getClass());
        assertEquals(CatalogActivity.class, open(menu, R.id.catalogMenu).getClass());
        Activity catalog = current;
        // Back on the menu must finish the catalog opened from it as well as the menu itself.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing() && catalog.isFinishing());
    }

    @Test
    public void individualMenuHidesCatalog() {
        // A different phone, account and PIN: an individual account, without the catalog and with
        // its own payment screen.
        Activity menu = activate("9167654321", "410012345678", "4321");
        assertEquals(View.GONE, view(R.id.catalogMenu).getVisibility());
        assertEquals(PayFizActivity.class, open(menu, R.id.paymentMenu).getClass());
    }

    @Test
    public void settingsCheckBoxIsSavedAndReadBack() {
        Activity menu = activate();
        open(menu, R.id.settingsMenu);
        String saveDesc = app.getString(R.string.save_desc_by_type);
        waitFor("the settings rows", () -> screen().contains(saveDesc));
        // Section titles are shown upper-cased.
        assertTrue(screen().contains(app.getString(R.string.fiscalization).toUpperCase()));
        // The expected value is the opposite of the box's state before the tap.
        boolean checked = !((CheckBox) withText(current.getWindow().getDecorView(), saveDesc)).isChecked();
        clickText(saveDesc);
        assertEquals(checked, new Settings(app).getBool(SettingType.save_desc));
        // Reopening the settings reads the saved value back into the box.
        open(menu, R.id.settingsMenu);
        waitFor("the settings rows", () -> screen().contains(saveDesc));
        assertEquals(checked, ((CheckBox) withText(current.getWindow().getDecorView(), saveDesc)).isChecked());
    }

    @Test
    public void settingsRowsTakeTheirTaps() {
        Activity settings = open(activate(), R.id.settingsMenu);
        waitFor("the settings rows", () -> screen().contains(app.getString(R.string.reactivation)));
        clickText(app.getString(R.string.reactivation));
        assertEquals(CompanySmsActivationActivity.class, next().getClass());
        current = settings;
        // The reader row names the current type, unknown before any is chosen; choosing item 1
        // sets BBpos_EmvSwipe.
        clickText(app.getString(R.string.reader_type) + " (" + app.getString(R.string.unknown) + ")");
        choose(1);
        String configure = app.getString(R.string.configuration);
        // A configuration row appears once that reader is set.
        waitFor("the reader's own row", () -> screen().contains(configure));
        assertEquals(ReaderType.BBpos_EmvSwipe.value(), new Settings(app).getReaderType());
        clickText(configure);
        // The configuration screen starts only after the dialog is confirmed.
        clickDialog(R.id.btnOk);
        assertEquals(ConfigEmvSwipeReaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensItsPages() {
        Activity help = open(activate(), R.id.helpMenu);
        int[] entries = {R.id.helpRules, R.id.helpFaq, R.id.helpInstructions};
        // Parallel to entries: each entry must load the URL at the same index.
        String[] urls = {RequestHelper.HELP_RULES_URL(app), RequestHelper.HELP_FAQ_URL(app), RequestHelper.HELP_INSTRUCTIONS_URL(app)};
        for (int i = 0; i < entries.length; i++) {
            // The help screen must be current to read the entry's title before open moves on.
            current = help;
            String title = ((TextView) view(entries[i])).getText().toString();
            assertEquals(WebBrowserActivity.class, open(help, entries[i]).getClass());
            // The browser's caption is the text of the entry tapped.
            assertEquals(title, ((TextView) view(R.id.caption)).getText().toString());
            assertEquals(urls[i], shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void catalogGoodLeadsToItsPayment() {
        open(activate(), R.id.catalogMenu);
        assertTrue(screen().containsAll(Arrays.asList("Coffee", "Bakery")));
        // First the category, then the good in it.
        clickItem(view(R.id.catalogList), "Coffee");
        clickItem(view(R.id.catalogList), "Cappuccino");
        Activity pay = next();
        assertEquals(PayActivity.class, pay.getClass());
        // The good's price and name go to the payment screen as its amount and description extras.
        assertEquals(180.0, pay.getIntent().getDoubleExtra("amount", 0), 0.001);
        assertEquals("Cappuccino", pay.getIntent().getStringExtra(Extras.desc));
    }

    @Test
    public void termsLinkOpensTermsThenOkGoesToActivation() {
        start();
        // No activation here; the title text holds the terms link as a clickable span.
        TextView offer = view(R.id.textViewTitle);
        ((Spanned) offer.getText()).getSpans(0, offer.length(), ClickableSpan.class)[0].onClick(offer);
        assertEquals(TermsServiceActivity.class, next().getClass());
        WebView web = view(R.id.webView);
        assertEquals(app.getString(R.string.terms_of_service_text), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // OK stays hidden until the page has finished loading, which the test reports through the
        // shadow's WebViewClient.
        assertEquals(View.GONE, view(R.id.btnOk).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        click(R.id.btnOk);
        assertEquals(CompanySmsActivationActivity.class, next().getClass());
    }

    private void clickItem(ListView list, String text) {
        // Scans only the rows laid out in the list, so the text must be on a visible row; when it
        // is missing, the assert names the text.
        int i = 0;
        while (i < list.getChildCount() && !texts(list.getChildAt(i)).contains(text)) i++;
        assertTrue(text, i < list.getChildCount());
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        // Lets work posted by the click run before the next lookup.
        idle();
    }
}
