/*
 * Maps each screen or service to the Class that launches it, so each build can choose its own
 * implementations. Methods that take a Context or Activity may decide their result from stored
 * settings instead of returning a fixed class.
 */
package ru.drarelor.merchant;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

public interface IIntentCreator {
    /**
     * Returns an adapter for statistics that is built with the given context.
     */
    ArrayAdapter getStatisticAdapter(Context context);
    Class getMainMenu();
    Class getCloseSessionFPActivity();
    Class getCloseSessionDPPActivity();
    Class getReceiptBefore();
    Class getMakePaymentNext();
    Class getMakePayment(Context context);
    Class getActivation(Activity activity);
    Class getActivationNext();
    Class getPrint(Context context);
    Class getPrintXReport(Context context);
    Class getCardReader();
    Class getPaymentInfo();
    Class getPaymentByCash();
    Class getCatalog();
    Class getCatalogItem();
    Class getCalendar();
    Class getPaymentTypeMenu();
    Class getReceipt();
    Class getPayments();
    Class getQRCodeScanActivity();
    Class getBarcodeScanSettingsActivity();
    Class getAuth();
    Class getSignatureActivity();
    Class getSetupDpp250Activity();
    Class getSetupPrintActivity();
    Class getConfirmCard();

    Class getPinActivity(Context context);
    Class getSetupPin();
    Class getCardReaderService(Context context);
    Class getConfigReaderService(Context context);
    Class getConfigReader(Context context);

    Class getSettings();

}
