/*
 * Sends shift, report, receipt and fiscal-data requests to the merchant server and turns each
 * reply into a ResponseBase through the inherited getResult. Most methods first call
 * Network.isNetworkAvailable and, unless it returns network_is_available, return that result
 * without sending anything. Otherwise they post either a request string through Connector or a
 * request object through JsonConnector. Fiscal data for receipts goes through FiscalDataProvider:
 * putReceipt keeps a local copy when offline or when the server rejects it, and deletes it once
 * the server accepts it or reports it already fiscalized. The context given to the public
 * constructor is used by every call.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.connector.JsonConnector;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.PutReceiptRequest;
import ru.drarelor.merchant.business.domain.print.Receipt4PrintRequest;
import ru.drarelor.merchant.business.domain.print.Receipt4PrintResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4PrintRequest;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4PrintResponse;
import ru.drarelor.merchant.business.domain.report.CloseShiftRequest;
import ru.drarelor.merchant.business.domain.report.CloseShiftResponse;
import ru.drarelor.merchant.business.domain.report.ReportRequest;
import ru.drarelor.merchant.business.domain.report.ReportResponse;
import ru.drarelor.merchant.business.domain.report.ShiftReportsRequest;
import ru.drarelor.merchant.business.domain.report.ShiftReportsResponse;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.utils.Settings;

public class ReportService extends ServiceBase {

    /**
     * Leaves context unset, so only code inside this class could build an instance this way, and
     * none of its methods would work on it.
     */
    private ReportService() {
    }

    /**
     * Every method passes this context to Network, the connectors, Settings and the providers.
     */
    public ReportService(Context context) {
        this.context = context;
    }

    public ResponseBase closeShift(String deviceId, String deviceHash, Date dateTime) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        // The availability result itself becomes the response, so callers can tell a missing
        // network from a server reply.
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            CloseShiftResponse response = Connector.execute(context, RequestHelper.CLOSE_SHIFT_URL(context),
                    new CloseShiftRequest(deviceId, deviceHash, dateTime).toString(), CloseShiftResponse.class);
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Sends the same device id, hash and time as printZReport, but to the X-report URL.
     */
    public ResponseBase printXReport(String deviceId, String deviceHash, Date dateTime) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            ReportResponse response = Connector.execute(context, RequestHelper.PRINT_X_REPORT_URL(context),
                    new ReportRequest(deviceId, deviceHash, dateTime).toString(), ReportResponse.class);
            responseBase = getResult(response);
        }
        return responseBase;
    }

    public ResponseBase printZReport(String deviceId, String deviceHash, Date dateTime) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            ReportResponse response = Connector.execute(context, RequestHelper.PRINT_Z_REPORT_URL(context),
                    new ReportRequest(deviceId, deviceHash, dateTime).toString(), ReportResponse.class);
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Takes no time, unlike the other report calls, because it asks for the list of past Z
     * reports.
     */
    public ResponseBase getZReport(String deviceId, String deviceHash) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            ShiftReportsResponse response = Connector.execute(context, RequestHelper.HISTORY_Z_REPORTS_URL(context),
                    new ShiftReportsRequest(deviceId, deviceHash).toString(), ShiftReportsResponse.class);
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * api3indicator only picks which receipt URL RequestHelper builds; the request body is the
     * same either way.
     */
    public ResponseBase receipt4print(String paymentId, String deviceId, String hash, ReceiptType type, boolean api3indicator) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            Logger.log("receipt4print type " + type);
            Receipt4PrintResponse response = Connector.execute(context, RequestHelper.RECEIPT_4_PRINT_URL(context, api3indicator),
                    new Receipt4PrintRequest(paymentId, deviceId, hash, type.value()).toString(), Receipt4PrintResponse.class);

            // Both checks are needed before patching, because a reply can lack the receipt object.
            if(response != null && response.receipt4Print != null) {
                // The payment id string is stored as the receipt's tId, so it must be a decimal
                // integer: "1024" becomes 1024, and anything non-numeric throws
                // NumberFormatException.
                response.receipt4Print.tId = Integer.parseInt(paymentId);

                Settings settings = new Settings(context);
                // Saves the register id from the receipt as OfdKkmId, the same setting that
                // SecureServices writes from the OFD status reply.
                settings.setUp(Settings.Key.OfdKkmId, response.receipt4Print.cashRegisterId);
            }

            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Builds a one-line receipt from a description and an amount string with quantity 1. For
     * example, desc "Coffee" with amount "150.00" gives one item of 150.0 x 1.
     */
    public ResponseBase receipt4Print(String payment, String device, String deviceHash, String desc, String amount, boolean ck) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            Receipt4PrintRequest request = new Receipt4PrintRequest(payment, device, deviceHash);
            request.items = new ReceiptItem[1];
            Double amountValue = SystemTools.tryParse(amount);
            request.items[0] = new ReceiptItem(desc, amountValue, 1);
            Receipt4PrintResponse response = (Receipt4PrintResponse) JsonConnector.execute(context, RequestHelper.PAYMENT_RECEIPT_4_PRINT_URL(context),
                        request, Receipt4PrintResponse.class);
            if(response != null && response.receipt4Print != null) {
                response.receipt4Print.tId = Integer.parseInt(payment);
            }
            responseBase = getResult(response);
        }
        return responseBase;
    }

    public ResponseBase getTerminalReceipt(String payment, String device, String deviceHash) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            // The payment string is turned into an Integer here, so a non-numeric value throws
            // before any request is sent.
            TerminalReceipt4PrintResponse response = (TerminalReceipt4PrintResponse) JsonConnector.execute(context, RequestHelper.TERMINAL_RECEIPT_4_PRINT_URL(context),
                    new TerminalReceipt4PrintRequest(Integer.valueOf(payment), device, deviceHash), TerminalReceipt4PrintResponse.class);
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Works offline: it attaches the receipt details to the stored emergency payment through
     * EmergencyPaymentProvider and returns success without contacting the server.
     */
    public ResponseBase putReceipt(Date offlinePaymentDateTime, String ptk, FiscalizationType fiscalizationType, ReceiptType receiptType, int receiptNumber, int docNumber, ArrayList<ReceiptItem> items, Double deposit, String printText) {
        EmergencyPaymentProvider.getInstance(context)
                .updatePayment(offlinePaymentDateTime, items, deposit, printText, fiscalizationType, receiptType, ptk, receiptNumber, docNumber);

        return new ResponseBase().Result(APIResult.success);
    }

    public ResponseBase putReceipt(String payment, String device, String deviceHash, String ptk, FiscalizationType fiscalizationType,
                                   ReceiptType receiptType, String num, String docNumber, ArrayList<ReceiptItem> receiptItems, Double deposit, String printText) {
        // A zero deposit is replaced by the sum of the item amounts. For example, items of 100.0
        // and 50.5 give a deposit of 150.5. A non-zero deposit is sent unchanged.
        if (deposit == 0)
            for(ReceiptItem item : receiptItems)
                deposit += item.amount;

        APIResult networkAvailable = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            // Offline, the receipt is only queued in FiscalDataProvider, and the caller gets the
            // availability result.
            FiscalDataProvider.getInstance(context).insert(null, Integer.parseInt(payment), ptk, fiscalizationType, receiptType, num, docNumber, receiptItems, deposit, printText);
            responseBase = new ResponseBase().Result(networkAvailable);
        } else {
            ResponseBase response = saveFiscalData(payment, device, deviceHash, ptk, fiscalizationType, num, docNumber, receiptItems, deposit, printText);
            // An already-fiscalized reply counts as done just like SUCCESS, so the local copy for
            // this payment and receipt type is removed. Any other outcome stores it again.
            if (ResultStatus.SUCCESS.equals(response.status) || response.result.serverCode == APIResult.transaction_already_fiscalizated.serverCode)
                FiscalDataProvider.getInstance(context).delete(payment, receiptType);
            else
                FiscalDataProvider.getInstance(context).insert(null, Integer.parseInt(payment), ptk, fiscalizationType, receiptType, num, docNumber, receiptItems, deposit, printText);
            // saveFiscalData has already passed through getResult, so the result goes through it a
            // second time here.
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Does no network check of its own. payment and device are parsed to int, so both must be
     * numeric strings. The reply is read as a Receipt4PrintResponse.
     */
    public ResponseBase saveFiscalData(String payment, String device, String deviceHash, String ptk, FiscalizationType fiscalizationType, String num, String docNumber, ArrayList<ReceiptItem> receiptItems, Double deposit, String printText) {
        PutReceiptRequest request = new PutReceiptRequest(Integer.parseInt(payment), Integer.parseInt(device), deviceHash, ptk, fiscalizationType, num, docNumber, receiptItems, deposit, printText);
        ResponseBase response = JsonConnector.execute(context, RequestHelper.PAYMENT_PUT_RECEIPT_4_PRINT_URL(context), request, Receipt4PrintResponse.class);
        return getResult(response);
    }

    /**
     * Resubmits one stored FiscalData record. The numeric fields are turned into strings only
     * because saveFiscalData parses them back to int.
     */
    public ResponseBase putReceipt(String deviceId, String hash, FiscalData fiscalData) {
        ResponseBase response = new ReportService(context).saveFiscalData(String.valueOf(fiscalData.paymentId), deviceId, hash, fiscalData.ptk, fiscalData.type,
                String.valueOf(fiscalData.receiptNum), String.valueOf(fiscalData.receiptDocNum), fiscalData.items, fiscalData.deposit, fiscalData.printText);
        // Uses the same success rule as the other putReceipt, but deletes by the stored record's
        // id rather than by payment and receipt type.
        if (ResultStatus.SUCCESS.equals(response.status) || response.result.serverCode == APIResult.transaction_already_fiscalizated.serverCode)
            FiscalDataProvider.getInstance(context).delete(fiscalData.id);
        return response;
    }
}
