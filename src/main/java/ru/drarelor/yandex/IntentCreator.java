/*
 * Maps each screen and reader service that shared code asks for to the concrete class used by this
 * build. It does this through the IIntentCreator methods and the protected hooks of
 * IntentCreatorBase. Most getters return a fixed class. getMakePayment decides from the saved
 * settings, and several getters return null where this build supplies no class.
 */
package ru.drarelor.yandex;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import ru.allelix.wisepad.CardReaderService;
import ru.drarelor.merchant.IIntentCreator;
import ru.drarelor.merchant.IntentCreatorBase;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.FragmentTabs;
import ru.drarelor.merchant.view.MenuActivity;
import ru.drarelor.merchant.view.TypeFace;
import ru.drarelor.merchant.view.pages.bill.ConfirmCardActivity;
import ru.drarelor.merchant.view.pages.bill.PayActivity;
import ru.drarelor.merchant.view.pages.bill.auth.AuthActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureActivity;
import ru.drarelor.merchant.view.pages.catalog.CatalogActivity;
import ru.drarelor.merchant.view.pages.print2.SetupBluetoothDeviceActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivity;
import ru.drarelor.merchant.view.pages.secure.ActivationActivity;
import ru.drarelor.merchant.view.pages.settings.SettingsPager;
import ru.drarelor.merchant.view.pages.statistic.PayInfoActivity;
import ru.drarelor.merchant.view.pages.statistic.PaymentsFragmentStack;
import ru.drarelor.merchant.view.pages.statistic.StatisticAdapter;
import ru.drarelor.merchant.view.pages.statistic.calendar.CalendarActivity;
import ru.drarelor.yandex.view.pages.bill.PayFizActivity;
import ru.drarelor.yandex.view.pages.bill.ReceiptActivity;
import ru.drarelor.yandex.view.pages.secure.CompanySmsActivationActivity;

public class IntentCreator extends IntentCreatorBase implements IIntentCreator {

    @Override
    protected Class getWisePad() {
        return CardReaderService.class;
    }

    /**
     * The emvswipe2 service is named in full because the imported CardReaderService already refers
     * to the WisePad class of the same simple name.
     */
    @Override
    protected Class getBBPosEmvSwipe() {
        return ru.allelix.emvswipe2.CardReaderService.class;
    }

    @Override
    protected Class getBBPosEmvSwipeConfigService() {
        return ru.allelix.emvswipe2.ConfigureReaderService.class;
    }

    @Override
    protected Class getDpp50ConfigService() {
        return ru.drd50.lib.ConfigureReaderService.class;
    }

    /**
     * Returns null, as do getCatalogItem, getPrint and getPrintXReport below.
     */
    public Class getMakePaymentNext() {
        return null;
    }

    /**
     * A new StatisticAdapter is built on each call, bound to the given Context.
     */
    public ArrayAdapter getStatisticAdapter(Context context) {
        return new StatisticAdapter(context);
    }

    /**
     * The Activity argument is not consulted, and SMS company activation is returned for every
     * caller.
     */
    public Class getActivation(Activity context) {
        return CompanySmsActivationActivity.class;
    }

    public Class getAuth() {
        return AuthActivity.class;
    }

    public Class getActivationNext() {
        return ActivationActivity.class;
    }

    public Class getMainMenu() {
        return MenuActivity.class;
    }

    public Class getSettings() {
        return SettingsPager.class;
    }

    public Class getCardReader() {
        return CardReaderActivity.class;
    }

    public Class getPayments() {
        return PaymentsFragmentStack.class;
    }

    public Class getPaymentTypeMenu(){
        return FragmentTabs.class;
    }

    public Class getPaymentInfo(){
        return PayInfoActivity.class;
    }

    public Class getCatalog(){
        return CatalogActivity.class;
    }

    public Class getCatalogItem(){
        return null;
    }

    public Class getConfirmCard(){
        return ConfirmCardActivity.class;
    }

    public Class getMakePayment(Context context){
        // Returns PayFizActivity only when the stored type face equals TypeFace.fiz. The constant
        // is compared first, so a null setting selects PayActivity.
        return TypeFace.fiz.equals(new Settings(context).getTypeFace()) ? PayFizActivity.class : PayActivity.class;
    }

    /**
     * getReceiptBefore returns this build's ReceiptActivity. getReceipt names the merchant package
     * class in full to tell the two same-named classes apart.
     */
    public Class getReceiptBefore(){
        return ReceiptActivity.class;
    }

    public Class getReceipt(){
        return ru.drarelor.merchant.view.pages.bill.receipt.ReceiptActivity.class;
    }

    public Class getCalendar(){
        return CalendarActivity.class;
    }

    public Class getPrint(Context context){
        return null;
    }

    public Class getSignatureActivity(){
        return SignatureActivity.class;
    }

    public Class getPrintXReport(Context context){
        return null;
    }

    /**
     * Cash payment starts at the same AuthActivity that getAuth returns.
     */
    public Class getPaymentByCash(){
        return AuthActivity.class;
    }

    public Class getSetupPrintActivity() {
        return SetupBluetoothDeviceActivity.class;
    }

    /**
     * This and the remaining getters return null, so this build supplies no class for them.
     */
    public Class getCloseSessionFPActivity() {
        return null;
    }

    public Class getCloseSessionDPPActivity() {
        return null;
    }

    public Class getSetupDpp250Activity() {
        return null;
    }

    public Class getQRCodeScanActivity() {
        return null;
    }

    public Class getBarcodeScanSettingsActivity() {
        return null;
    }
}
