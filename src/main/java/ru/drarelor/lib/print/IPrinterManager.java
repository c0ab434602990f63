/*
 * Extends the Bluetooth device contract with receipt printing, shift closing, report commands and
 * receipt info for a printer. PrinterManagerFabric creates implementations through a public
 * no-argument constructor and only afterwards injects the listener and activity with
 * setOnPrinterListener and setContext. The constructor therefore runs before either is available.
 */
package ru.drarelor.lib.print;

import android.app.Activity;

import ru.drarelor.merchant.business.domain.print.Receipt;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptInfo;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;

public interface IPrinterManager extends IBluetoothDevice {

    void printCompleteReceipt(ReceiptType receiptType, Receipt4Print receiptForPrint);
    void printBuy(Receipt receiptForPrint);
    void printRefund(Receipt receiptForPrint);
    void closeSession();

    void setContext(Activity context);
    void setOnPrinterListener(IBluetoothDeviceListener listener);

    void clearSettings();

    void printXReport();
    void printEJDayReport();
    void printEJDayTotal();
    ReceiptInfo getReceiptInfo();

    void print(TerminalReceipt4Print receipt);

}
