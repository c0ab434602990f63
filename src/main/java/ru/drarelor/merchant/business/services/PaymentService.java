/*
 * Runs voids and refunds of card and cash payments against the payment server, and keeps local
 * payment records in step with voids that succeeded. Most operations share one shape: ask Network
 * whether the connection is available and return that status in a bare ResponseBase if not.
 * Otherwise they post a request object's string form through Connector to a URL chosen by
 * RequestHelper and pass the reply through getResult. The boolean given to the URL helpers selects
 * between two endpoint variants, and pVoidApi3 and refundApi3 pass true. Cash refunds can instead
 * be stored on the device through EmergencyPaymentProvider, either on request or when
 * isEmergencyMode flags the server reply. After that the app is switched into emergency mode and
 * background processing is started.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.CashRefundRequest;
import ru.drarelor.merchant.business.domain.bill.RefundCardEmvRequest;
import ru.drarelor.merchant.business.domain.bill.RefundCardRequest;
import ru.drarelor.merchant.business.domain.bill.RefundEmvResponse;
import ru.drarelor.merchant.business.domain.bill.RefundRequest;
import ru.drarelor.merchant.business.domain.bill.RefundResponse;
import ru.drarelor.merchant.business.domain.bill.VoidRequest;
import ru.drarelor.merchant.business.domain.bill.VoidResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentTools;

public class PaymentService extends ServiceBase {
    /**
     * Private no-argument constructor, so callers must supply the Context used for network checks,
     * settings and providers.
     */
    @SuppressWarnings("unused")
    private PaymentService() {
        super();
    }

    public PaymentService(Context context) {
        this.context = context;
    }

    /**
     * Voids a payment by numeric id and RRN on the endpoint variant selected by true; unlike pVoid
     * it leaves the local payment records alone.
     */
    public ResponseBase pVoidApi3(Integer id, String deviceId, String deviceHash, String rrn, int amount) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            // amount is in hundredths of the currency unit, and dividing by 100.0 rather than 100
            // keeps the fraction, so 1550 goes into the VoidRequest as 15.5.
            double dAmount = amount / 100.0;
            result = Connector.execute( context,
                                        RequestHelper.PAYMENT_VOID_URL(context, true),
                                        new VoidRequest(id, deviceId, deviceHash, rrn, dAmount).toString(),
                                        VoidResponse.class );
            result = getResult(result);
        }
        return result;
    }

    /**
     * Voids a payment by string id and, only when the server reports success, updates the local
     * PaymentsProvider records.
     */
    public ResponseBase pVoid(String id, String deviceId, String deviceHash, FiscalizationType fiscalizationType) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            result = Connector.execute( context,
                                        RequestHelper.PAYMENT_VOID_URL(context, false),
                                        new VoidRequest(id, deviceId, deviceHash).toString(),
                                        VoidResponse.class );
            result = getResult(result);

            if (APIResult.success.code == result.result.code) {
                // A fiscalization type other than null or NUN keeps the payment locally, marked
                // non-fiscal: an update is tried first, and if no row was updated a new row is
                // inserted for the id. Otherwise, including a null type, the local payment row is
                // deleted.
                if ((fiscalizationType != null) && (!FiscalizationType.NUN.equals(fiscalizationType))) {
                    boolean updated = PaymentsProvider.getInstance(context).updateNonFiscal(String.valueOf(id));
                    Logger.log("updated payment " + id + " : " + updated);
                    if (!updated) {
                        boolean inserted = PaymentsProvider.getInstance(context).insert(String.valueOf(id));
                        Logger.log("inserted payment " + id + " : " + inserted);
                    }
                } else {
                    boolean deleted = PaymentsProvider.getInstance(context).delete(id);
                    Logger.log("deleted payment " + id + " : " + deleted);
                }
            }
            result = getResult(result);
        }
        return result;
    }

    /**
     * amount is an Integer in hundredths, so 2550 is sent as 25.5; a null amount throws
     * NullPointerException when it is unboxed for the division.
     */
    public ResponseBase refundApi3(Integer paymentId,
                                   String deviceId,
                                   String deviceHash,
                                   Integer amount,
                                   String reason,
                                   String rrn) {
        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            result = Connector.execute( context,
                                        RequestHelper.PAYMENT_REFUND_URL(context, true),
                                        new RefundRequest(  paymentId, deviceId, deviceHash, reason,
                                                            rrn, Double.valueOf(amount / 100.0)).toString(),
                                        RefundResponse.class );
            result = getResult(result);
        }
        return result;
    }

    /**
     * Shortcut for a cash refund on the Api3 endpoint variant with isEmergency false, stamped with
     * the current time and with no description. A null paymentId becomes the string "null" here,
     * which makes the parse in the 10-argument overload throw NumberFormatException if that step
     * is reached.
     */
    public ResponseBase cashRefund(Integer paymentId,
                                   String id,
                                   String hash,
                                   Integer amount,
                                   String reason,
                                   String rrn) {

        return cashRefund(String.valueOf(paymentId), id, hash, new Date(), Double.valueOf(amount / 100.0), null, reason, rrn, false, true);
    }

    /**
     * Plain refund whose amount is already in currency units, sent to the non-Api3 endpoint
     * variant.
     */
    public ResponseBase refund(String paymentId, String id, String hash, Double amount, String reason) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            result = Connector.execute( context,
                                        RequestHelper.PAYMENT_REFUND_URL(context, false),
                                        new RefundRequest(paymentId, id, hash, amount, reason).toString(),
                                        RefundResponse.class );
            result = getResult(result);
        }
        return result;
    }

    /**
     * Refund that sends card track data together with the reader identity, AES key version and
     * reader type in a RefundCardRequest; the reply is parsed as RefundResponse.
     */
    public ResponseBase refundWithCard( String paymentId, String id, String hash, Double amount, String reason, String track, String reader, String aesKeyVersion, Integer readerType) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            result = Connector.execute( context,
                                        RequestHelper.PAYMENT_REFUND_WITH_CARD_URL(context),
                                        new RefundCardRequest(paymentId, id, hash, amount, reason, track, reader, aesKeyVersion, readerType).toString(),
                                        RefundResponse.class );
            result = getResult(result);
        }
        return result;
    }
    /**
     * EMV counterpart of refundWithCard: emvData and both key versions go into a
     * RefundCardEmvRequest, api3ind picks the endpoint variant, and the reply is parsed as
     * RefundEmvResponse.
     */
    public ResponseBase refundWithCardEmv( String paymentId, String id, String hash, Double amount, String reason, String emvData, String reader, String aesKeyVersion, String rsaKeyVersion, Integer readerType, boolean api3ind) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            result = Connector.execute( context,
                                        RequestHelper.PAYMENT_REFUND_WITH_CARD_EMV_URL(context,api3ind),
                                        new RefundCardEmvRequest(paymentId, id, hash, amount, reason, emvData, reader, aesKeyVersion, rsaKeyVersion, readerType).toString(),
                                        RefundEmvResponse.class );
            result = getResult(result);
        }
        return result;
    }

    /**
     * Same as the full cashRefund, with rrn passed as null.
     */
    public ResponseBase cashRefund(String paymentId, String deviceId, String deviceHash, Date deviceDateTime, Double refundAmount, String desc, String reason, boolean isEmergency, boolean api3ind) {
        return cashRefund(paymentId, deviceId, deviceHash, deviceDateTime, refundAmount, desc, reason, null, isEmergency, api3ind);
    }

    /**
     * paymentId must parse as an int, since Integer.valueOf runs on it in both branches that build
     * a CashRefundRequest.
     */
    public ResponseBase cashRefund(String paymentId, String deviceId, String deviceHash, Date deviceDateTime, Double refundAmount, String desc, String reason, String rrn, boolean isEmergency, boolean api3ind) {

        ResponseBase result;
        APIResult networkAvailable = Network.isNetworkAvailable(context);
        Logger.log("isNetworkAvailable " + networkAvailable);

        // The mode is read only for the log line; no decision below uses it.
        AppMode mode = new Settings(context).getAppMode();
        Logger.log("mode " + mode);

        // The offline refusal happens only when the emergency_payment_available resource is false;
        // when it is true, the method goes on even with no network, so an emergency refund can
        // still be stored locally.
        if (!context.getResources().getBoolean(R.bool.emergency_payment_available) && !APIResult.network_is_available.equals(networkAvailable)) {
            result = new ResponseBase().Result(networkAvailable);
        } else {
            if (isEmergency) {
                // If a stored refund already matches deviceDateTime, the call ends with
                // payment_already_returned, so repeating an emergency refund with the same device
                // time does not store it twice.
                RefundBack refundBack = EmergencyPaymentProvider.getInstance(context).loadDetailRefund(deviceDateTime);
                if (refundBack != null) {
                    Logger.log("refund is exist " + refundBack);
                    return new ResponseBase().Result(APIResult.payment_already_returned);
                } else {
                    CashRefundRequest request = new CashRefundRequest(Integer.valueOf(paymentId),deviceId,deviceHash,deviceDateTime,refundAmount,reason,rrn, desc);

                    RefundResponse response = new RefundResponse();
                    // Each local refund takes a receipt number from
                    // Settings.uniqEmergencyReceiptNumber, and the value returned by the insert
                    // becomes the offlineNumber the caller sees.
                    int receiptNumber = new Settings(context).uniqEmergencyReceiptNumber();
                    response.offlineNumber = String.valueOf(EmergencyPaymentProvider.getInstance(context).insert(request, ReceiptType.refundCash, receiptNumber, context.getString(R.string.emergency_refund)));
                    response.deviceDateTime = request.deviceDateTime;
                    response.refundAmount = refundAmount;
                    response.refundDesc = desc;
                    // After storing, the app is switched to emergency mode and background
                    // processing is started; the locally built response, not a server reply, is
                    // returned.
                    new Settings(context).setAppMode(AppMode.emergency);
                    BgEmergencyPaymentTools.start(context);
                    return getResult(response);
                }
            } else {
                CashRefundRequest request = new CashRefundRequest(Integer.valueOf(paymentId),deviceId,deviceHash,deviceDateTime,refundAmount,reason,rrn, desc);
                // The assignment relies on Connector returning a RefundResponse for this class argument.
                RefundResponse refundResult = Connector.execute(context,RequestHelper.PAYMENT_CASH_REFUND_URL(context, api3ind),request.toString(),RefundResponse.class);
                result = getResult(refundResult);
                // When isEmergencyMode flags the server reply, the same request is stored locally
                // after sleep. This follows the emergency-refund steps but skips the duplicate
                // check on deviceDateTime.
                if (isEmergencyMode(result)) {
                    sleep();
                    RefundResponse response = new RefundResponse();
                    int receiptNumber = new Settings(context).uniqEmergencyReceiptNumber();
                    response.offlineNumber = String.valueOf(EmergencyPaymentProvider.getInstance(context).insert(request, ReceiptType.refundCash, receiptNumber, context.getString(R.string.emergency_refund)));
                    response.deviceDateTime = request.deviceDateTime;
                    response.refundAmount = refundAmount;
                    response.refundDesc = desc;
                    new Settings(context).setAppMode(AppMode.emergency);
                    BgEmergencyPaymentTools.start(context);
                    return getResult(response);
                }
                return getResult(result);
            }
        }
        // Reached only from the offline refusal, because both other branches return early.
        return result;
    }
}
