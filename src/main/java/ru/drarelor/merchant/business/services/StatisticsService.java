/*
 * Loads a merchant device's payment history and single-transaction details from the server, and
 * combines them with payments and receipts stored on the device. Each network method first asks
 * Network whether a connection exists, and when it does not, returns a ResponseBase that carries
 * only that APIResult. The detail methods first send any locally stored FiscalData receipt through
 * ReportService, then post a request built from deviceId and hash to a RequestHelper URL through
 * Connector. The cash detail methods answer from EmergencyPaymentProvider when it holds the
 * record. loadStatistics and load build history lists, and loadNonFiscalReceiptCount chains six
 * history loads to collect today's payments that lack fiscalization.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.FiscalizationType;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.Actions;
import ru.drarelor.merchant.business.domain.statistic.CashDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.CashRefundDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.ChargebackDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.ChargebackDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.InsuranceDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.InsuranceDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponseApi3;
import ru.drarelor.merchant.business.domain.statistic.PaymentListComparator;
import ru.drarelor.merchant.business.domain.statistic.RefundBack;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailRequest;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponse;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseApi3;
import ru.drarelor.merchant.business.domain.statistic.RefundDetailResponseBase;
import ru.drarelor.merchant.business.domain.statistic.StatisticRequest;
import ru.drarelor.merchant.business.domain.statistic.StatisticResponse;
import ru.drarelor.merchant.business.domain.statistic.StatisticType;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.providers.PaymentsProvider;

public class StatisticsService extends ServiceBase {

    /**
     * The private constructor leaves context unset, so instances can only come from the public
     * constructor below.
     */
    private StatisticsService() {

    }

    public StatisticsService(Context context) {

        // Every method depends on this context for the network check, URL building, the provider
        // singletons and package-name checks, so it must not be null.
        this.context = context;
    }

    /**
     * Получение списка успешных\отменённых платежей или возвратов
     *
     * @param statisticType      Статистика
     * @return Объект ResponseBase, содержащий объект StatisticResponse
     * или APIResult.
     */
    public ResponseBase loadStatistics(StatisticType statisticType, String deviceId, String hash, Date queryStartTime, Date queryEndTime, boolean api3indicator) {
        // The connection is checked before any work. Without one, the caller gets a bare
        // ResponseBase holding the returned state, and no request or receipt lookup is made.
        APIResult networkState = Network.isNetworkAvailable(context);
        ResponseBase result;
        if (!APIResult.network_is_available.equals(networkState)) {
            result = new ResponseBase().Result(networkState);
        } else {
            // One request object serves all history types. Only the URL changes, and for cash the
            // status field is also set.
            StatisticRequest request = new StatisticRequest(deviceId, hash, queryStartTime, queryEndTime);

            String url;
            // api3indicator is passed to each RequestHelper URL builder to pick the endpoint
            // variant. A StatisticType not listed here falls back to the approved-history URL.
            switch (statisticType) {
                case approved:
                    url = RequestHelper.HISTORY_APPROVED_URL(context, api3indicator);
                    break;
                case declined:
                    url = RequestHelper.HISTORY_DECLINED_URL(context, api3indicator);
                    break;
                case voided:
                    url = RequestHelper.HISTORY_VOIDED_URL(context, api3indicator);
                    break;
                case cash:
                    // Only cash history sends status 0. Every other type leaves status as the
                    // StatisticRequest constructor set it.
                    request.status = 0;
                    url = RequestHelper.HISTORY_CASH_URL(context, api3indicator);
                    break;
                case refunds:
                    url = RequestHelper.HISTORY_REFUNDS_URL(context, api3indicator);
                    break;
                case cashrefunds:
                    url = RequestHelper.HISTORY_CASH_REFUNDS_URL(context, api3indicator);
                    break;
                case chargeback:
                    url = RequestHelper.HISTORY_CHARGEBACKS_URL(context, api3indicator);
                    break;
                default:
                    url = RequestHelper.HISTORY_APPROVED_URL(context, api3indicator);
                    break;
            }

            // The request's toString() form is posted and the reply is mapped to
            // StatisticResponse. type is set afterwards so that later code, such as the sort and
            // totals in load, knows which list this is.
            StatisticResponse response = Connector.<StatisticResponse>execute(context, url, request.toString(), StatisticResponse.class);
            response.type = statisticType;

            // For one specific application package, each listed payment has its fiscalization
            // filled in. A locally stored receipt of the matching ReceiptType is tried first, and
            // only when none exists is a server detail call made. This happens once per payment,
            // so a list of 20 approved payments without local receipts causes 20 extra detail
            // requests.
            if (context.getPackageName().equals("ru.svyazbank.mpos") && response.payments != null) {
                for (int ind = 0; ind < response.payments.size(); ind++) {
                    ResponseBase fiscalResult = null;
                    Payment payment = response.payments.get(ind);
                    switch (statisticType) {
                        case approved:
                            // Card and void receipts are looked up by the integer value of
                            // payment.id. A hit sets fiscalization directly and skips the detail
                            // call.
                            FiscalData approvedData = FiscalDataProvider.getInstance(context).load(payment.id.intValue(), ReceiptType.card);
                            if (approvedData != null) {
                                response.payments.get(ind).fiscalization = approvedData.type;
                                break;
                            }

                            // no card receipt stored: continues with the void checks below

                        case voided:
                            FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(payment.id.intValue(), ReceiptType.voidCard);
                            if (fiscalData != null) {
                                response.payments.get(ind).fiscalization = fiscalData.type;
                                break;
                            }

                            // The three-argument overload uses the non-API3 endpoint, so a
                            // successful reply is a PaymentDetailResponse, which the instanceof
                            // checks below handle.
                            fiscalResult = paymentDetail(deviceId, hash, String.valueOf(payment.id));
                            break;
                        case cash:
                            // Cash receipts are looked up by the payment's dateTime rather than by
                            // its id.
                            FiscalData cashData = FiscalDataProvider.getInstance(context).load(payment.dateTime, ReceiptType.cash);
                            if (cashData != null) {
                                response.payments.get(ind).fiscalization = cashData.type;
                                break;
                            }

                            // cashDetail may answer from a locally stored cash payment without
                            // touching the network.
                            fiscalResult = cashDetail(deviceId, hash, String.valueOf(payment.id));
                            break;
                        case refunds:
                            FiscalData refundData = FiscalDataProvider.getInstance(context).load(payment.id.intValue(), ReceiptType.refundCard);
                            if (refundData != null) {
                                response.payments.get(ind).fiscalization = refundData.type;
                                break;
                            }

                            fiscalResult = refundDetail(deviceId, hash, String.valueOf(payment.id));
                            break;
                        case cashrefunds:
                            FiscalData cashRefundData = FiscalDataProvider.getInstance(context).load(payment.dateTime, ReceiptType.refundCash);
                            if (cashRefundData != null) {
                                response.payments.get(ind).fiscalization = cashRefundData.type;
                                break;
                            }

                            fiscalResult = cashRefundDetail(deviceId, hash, String.valueOf(payment.id));
                            break;
                        case chargeback:
                            // Chargebacks have no local receipt lookup here, so every chargeback
                            // always causes a server detail request.
                            fiscalResult = chargebackDetail(deviceId, hash, String.valueOf(payment.id));
                            break;
                    }
                    // A failed detail call returns a plain ResponseBase that matches none of the
                    // types below, so the payment keeps whatever fiscalization the list reply gave
                    // it.
                    if (fiscalResult != null) {
                        if (fiscalResult instanceof PaymentDetailResponse) {
                            PaymentDetailResponse res = (PaymentDetailResponse)fiscalResult;
                            response.payments.get(ind).fiscalization = res.paymentDetail.fiscalization;
                        }
                        if (fiscalResult instanceof RefundDetailResponseBase) {
                            RefundDetailResponseBase res = (RefundDetailResponseBase)fiscalResult;
                            response.payments.get(ind).fiscalization = res.refundModel.fiscalization;
                        }
                        if (fiscalResult instanceof CashRefundDetailResponse) {
                            CashRefundDetailResponse res = (CashRefundDetailResponse)fiscalResult;
                            response.payments.get(ind).fiscalization = res.refundModel.fiscalization;
                        }
                        if (fiscalResult instanceof ChargebackDetailResponse) {
                            ChargebackDetailResponse res = (ChargebackDetailResponse)fiscalResult;
                            response.payments.get(ind).fiscalization = res.back.fiscalization;
                        }
                    }
                }
            }

            // The enriched StatisticResponse is passed through ServiceBase.getResult, as every
            // method here does before returning.
            result = getResult(response);
        }
        return result;
    }

    /**
     * Returns the server history for the given type and period merged with payments stored locally
     * by EmergencyPaymentProvider, sorted and totalled. It still produces a list when offline.
     */
    public ResponseBase load(StatisticType statisticType, String deviceId, String hash, Date queryStartTime, Date queryEndTime, boolean api3indicator) {
        APIResult networkState = Network.isNetworkAvailable(context);

        StatisticResponse response = null;

        // A failed server load returns a non-StatisticResponse, which leaves response null. The
        // local payments below can then still be returned.
        if (APIResult.network_is_available.equals(networkState)) {
            ResponseBase result = loadStatistics(statisticType, deviceId, hash, queryStartTime, queryEndTime, api3indicator);
            if (result instanceof StatisticResponse) {
                response = (StatisticResponse) result;
            }
        } else {
            // When offline, a placeholder marked network_is_not_available is built so that
            // isEmergencyMode below can judge it like a real reply.
            response = new StatisticResponse();
            response.result = APIResult.network_is_not_available;
        }
        // Local payments for the same type and period are read whether or not the server answered.
        ArrayList<Payment> payments = EmergencyPaymentProvider.getInstance(context).loadEmergencyPaymentList(statisticType, queryStartTime, queryEndTime);

        // When ServiceBase.isEmergencyMode accepts the response, the server data is dropped and a
        // fresh response holding only the local payments is returned.
        if (isEmergencyMode(response)) {
            response = new StatisticResponse();
            response.payments = payments;
        } else {
            // Otherwise local payments are appended to the server list. If the server load failed,
            // a new response holds only them. For example, 3 server payments plus 2 local ones
            // give a 5-entry list, while no local payments leave response unchanged, even when it
            // is null.
            if (payments.size() > 0) {
                if (response == null) response = new StatisticResponse();
                if (response.payments == null) {
                    response.payments = new ArrayList<Payment>();
                }
                response.payments.addAll(payments);
            }
        }
        if (response != null && response.payments != null) {
            // Sorting after the merge puts local and server entries in one PaymentListComparator
            // order. Each amount is added to the totalAmount already in the response, so amounts
            // 1500 and 250 raise it by 1750.
            Collections.sort(response.payments, new PaymentListComparator());

            response.type = statisticType;
            for (Payment payment : response.payments) {
                response.totalAmount += payment.amount;
            }
        }
        return getResult(response);
    }

    /**
     * Получение детальных сведений о платеже
     *
     * @param paymentId id платежа
     * @return Объект ResponseBase, содержащий объект PaymentDetailResponse
     * или APIResult.
     */
    public ResponseBase paymentDetail(String deviceId, String hash, String paymentId, String transactionId, int amount) {
        // This overload always uses the API3 view URL and PaymentDetailResponseApi3, and may
        // narrow the lookup by transactionId and amount.
        APIResult networkState = Network.isNetworkAvailable(context);

        ResponseBase result;
        if (!APIResult.network_is_available.equals(networkState)) {
            result = new ResponseBase().Result(networkState);
        } else {


            if (paymentId != null) {
                // A non-null paymentId must be numeric, or Integer.parseInt throws
                // NumberFormatException before any request is made.
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(paymentId), ReceiptType.card);
                if (fiscalData != null) {
                    // The stored card receipt is sent before the detail request. Its outcome is
                    // not checked and does not change the returned result.
                    new ReportService(context).putReceipt(deviceId, hash, fiscalData);
                }
            }


            // amount is in hundredths and is sent as a decimal: 12345 becomes 123.45. Zero or a
            // negative amount sends null, so no amount filter is applied.
            Double amountD = null;
            if (amount > 0) {
                amountD = amount / 100d;
            }

            PaymentDetailRequest request = new PaymentDetailRequest(deviceId, hash, paymentId, transactionId, amountD);
            ResponseBase response = Connector.<PaymentDetailResponseApi3>execute(context, RequestHelper.VIEW_PAYMENT_URL(context, true), request.toString(), PaymentDetailResponseApi3.class);
            result = getResult(response);
        }
        return result;
    }

    public ResponseBase paymentDetail(String deviceId, String hash, String paymentId, boolean api3indicator) {
        APIResult networkState = Network.isNetworkAvailable(context);

        ResponseBase result;
        if (!APIResult.network_is_available.equals(networkState)) {
            result = new ResponseBase().Result(networkState);
        } else {


            if (paymentId != null) {
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(paymentId), ReceiptType.card);
                if (fiscalData != null) {
                    new ReportService(context).putReceipt(deviceId, hash, fiscalData);
                }
            }

            // This request carries only the payment id, with no transaction id or amount.
            PaymentDetailRequest request = new PaymentDetailRequest(deviceId, hash, paymentId);
            // api3indicator selects both the endpoint and the reply class. The instanceof checks
            // in loadStatistics only recognise the non-API3 PaymentDetailResponse.
            ResponseBase response = Connector.execute(context, RequestHelper.VIEW_PAYMENT_URL(context, api3indicator), request.toString(), api3indicator ? PaymentDetailResponseApi3.class : PaymentDetailResponse.class);
            result = getResult(response);
        }
        return result;

    }

    /**
     * Получение детальных сведений о платеже
     *
     * @param paymentId id платежа
     * @return Объект ResponseBase, содержащий объект PaymentDetailResponse
     * или APIResult.
     */
    public ResponseBase paymentDetail(String deviceId, String hash, String paymentId) {
        // Delegates with api3indicator false, which is the form loadStatistics and
        // getNonSignedPayment use.
        return paymentDetail(deviceId, hash, paymentId, false);
    }

    /**
     * Получение детальных сведений о возврате
     *
     * @param refund id возврата
     * @return Объект ResponseBase, содержащий объект RefundDetailResponse
     * или APIResult.
     */
    public ResponseBase refundDetail(String deviceId, String hash, String refund, boolean api3indicator) {
        APIResult networkState = Network.isNetworkAvailable(context);

        ResponseBase result;
        if (!APIResult.network_is_available.equals(networkState)) {
            result = new ResponseBase().Result(networkState);
        } else {
            if (refund != null) {
                // Refund receipts are stored under ReceiptType.refundCard and looked up by the
                // integer refund id.
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(refund), ReceiptType.refundCard);
                if (fiscalData != null) {
                    new ReportService(context).putReceipt(deviceId, hash, fiscalData);
                }
            }
            RefundDetailRequest request = new RefundDetailRequest(deviceId, hash, refund);
            ResponseBase response = Connector.execute(context, RequestHelper.VIEW_REFUND_URL(context, api3indicator), request.toString(), api3indicator ? RefundDetailResponseApi3.class : RefundDetailResponse.class);
            // When the reply is a RefundDetailResponse holding a refund model, actionReceipt is
            // forced true, and an Actions object is created first if the reply had none.
            if (response != null && response instanceof RefundDetailResponse) {
                RefundDetailResponse detailResponse = (RefundDetailResponse) response;
                if (detailResponse.refundModel != null) {
                    if (detailResponse.refundModel.actions == null) {
                        detailResponse.refundModel.actions = new Actions();
                    }
                    detailResponse.refundModel.actions.actionReceipt = true;
                }
            }
            result = getResult(response);
        }
        return result;
    }
    /**
     * Получение детальных сведений о возврате
     *
     * @param refund id возврата
     * @return Объект ResponseBase, содержащий объект RefundDetailResponse
     * или APIResult.
     */
    public ResponseBase refundDetail(String deviceId, String hash, String refund) {
        // Delegates with api3indicator false, so loadStatistics receives the non-API3 refund
        // reply.
        return refundDetail(deviceId, hash, refund, false);
    }

    /**
     * Получение детальных сведений об отмене
     *
     * @param chargeback id отмены
     * @return Объект ResponseBase, содержащий объект ChargebackDetailResponse или APIResult.
     */
    public ResponseBase chargebackDetail(String deviceId, String hash, String chargeback) {
        APIResult networkState = Network.isNetworkAvailable(context);

        ResponseBase result;
        if (!APIResult.network_is_available.equals(networkState)) {
            result = new ResponseBase().Result(networkState);
        } else {
            if (chargeback != null) {
                // Chargebacks reuse the voidCard receipt type, keyed by the integer chargeback id.
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(chargeback), ReceiptType.voidCard);
                if (fiscalData != null) {
                    new ReportService(context).putReceipt(deviceId, hash, fiscalData);
                }
            }
            ChargebackDetailRequest request = new ChargebackDetailRequest(deviceId, hash, chargeback);

            // The chargeback URL builder takes no api3indicator, so this call always uses one
            // endpoint and one reply class.
            ResponseBase response = Connector.<ChargebackDetailResponse>execute(context, RequestHelper.VIEW_CHARGEBACK_URL(context), request.toString(), ChargebackDetailResponse.class);
            result = getResult(response);
        }
        return result;
    }

    public ResponseBase insuranceDetail(String deviceId, String hash, String installment) {
        APIResult networkState = Network.isNetworkAvailable(context);

        ResponseBase result;
        if (!APIResult.network_is_available.equals(networkState)) {
            result = new ResponseBase().Result(networkState);
        } else {
            if (installment != null) {
                // Installment details look up a card-type receipt keyed by the installment id.
                FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(installment), ReceiptType.card);
                if (fiscalData != null) {
                    new ReportService(context).putReceipt(deviceId, hash, fiscalData);
                }
            }
            InsuranceDetailRequest request = new InsuranceDetailRequest(deviceId, hash, installment);

            ResponseBase response = Connector.<InsuranceDetailResponse>execute(context, RequestHelper.VIEW_INSTALLMENT_PAYMENT_URL(context), request.toString(), InsuranceDetailResponse.class);
            result = getResult(response);
        }
        return result;
    }

    public ResponseBase cashDetail(String deviceId, String hash, String paymentId, boolean api3indicator) {
        // A locally stored cash payment is checked before the network. The id is converted with
        // Integer.valueOf, so it must be numeric.
        PaymentDetail detail = EmergencyPaymentProvider.getInstance(context).loadDetailPayment(Integer.valueOf(paymentId));
        ResponseBase result;
        if (detail != null) {
            PaymentDetailResponse response = new PaymentDetailResponse();
            response.paymentDetail = detail;
            // A local refund is looked up by the payment's dateTime. Only when none exists is a
            // new Actions object with actionRefund true set, replacing any loaded actions. When a
            // refund exists, the stored actions are kept.
            RefundBack refundBack = EmergencyPaymentProvider.getInstance(context).loadDetailRefund(detail.dateTime);
            if (refundBack == null) {
                response.paymentDetail.actions = new Actions();
                response.paymentDetail.actions.actionRefund = true;
            }

            result = getResult(response);
        } else {
            // The network is only needed when no local record exists, so locally stored cash
            // payments can be viewed offline.
            APIResult networkState = Network.isNetworkAvailable(context);

            if (!APIResult.network_is_available.equals(networkState)) {
                result = new ResponseBase().Result(networkState);
            } else {
                if (paymentId != null) {
                    // Here the cash receipt is keyed by the parsed payment id, whereas
                    // loadStatistics looks cash receipts up by dateTime.
                    FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(paymentId), ReceiptType.cash);
                    if (fiscalData != null) {
                        new ReportService(context).putReceipt(deviceId, hash, fiscalData);
                    }
                }


                CashDetailRequest cashRequest = new CashDetailRequest(deviceId, hash, paymentId);
                ResponseBase response = Connector.execute(context, RequestHelper.VIEW_CASH_PAYMENT_URL(context, api3indicator), cashRequest.toString(), api3indicator ? PaymentDetailResponseApi3.class : PaymentDetailResponse.class);

                // For three specific application package names, a non-API3 reply with details gets
                // actionReceipt forced true, creating Actions if absent.
                if (response instanceof PaymentDetailResponse) {
                    if (context.getPackageName().equals("ru.drarelor.ecommerce") || context.getPackageName().equals("ru.drarelor.merchant") || context.getPackageName().equals("ru.svyazbank.mpos")) {
                        PaymentDetailResponse detailResponse = (PaymentDetailResponse) response;
                        if (detailResponse.paymentDetail != null) {
                            if (detailResponse.paymentDetail.actions == null) {
                                detailResponse.paymentDetail.actions = new Actions();
                            }
                            detailResponse.paymentDetail.actions.actionReceipt = true;
                        }
                    }
                }

                result = getResult(response);
            }
        }


        return result;
    }

    /**
     * Получение детальных сведений о наличном платеже
     *
     * @param paymentId id платежа
     * @return Объект ResponseBase, содержащий объект PaymentDetailResponse
     * или APIResult.
     */
    public ResponseBase cashDetail(String deviceId, String hash, String paymentId) {
        return cashDetail(deviceId, hash, paymentId, false);
    }

    public ResponseBase cashRefundDetail(String deviceId, String hash, String paymentId, boolean api3indicator) {
        // A locally stored cash refund is looked up by numeric id before any network check.
        RefundBack detail = EmergencyPaymentProvider.getInstance(context).loadDetailRefund(Integer.valueOf(paymentId));
        ResponseBase result;
        // A local record is wrapped and returned without a network check, a receipt upload or the
        // actionReceipt override applied to server replies.
        if (detail != null) {
            CashRefundDetailResponse response = new CashRefundDetailResponse();
            response.refundModel = detail;

            result = getResult(response);
        } else {
            APIResult networkState = Network.isNetworkAvailable(context);

            if (!APIResult.network_is_available.equals(networkState)) {
                result = new ResponseBase().Result(networkState);
            } else {
                if (paymentId != null) {
                    // Cash refund receipts are stored under ReceiptType.refundCash and looked up
                    // by the parsed id.
                    FiscalData fiscalData = FiscalDataProvider.getInstance(context).load(Integer.parseInt(paymentId), ReceiptType.refundCash);
                    if (fiscalData != null) {
                        new ReportService(context).putReceipt(deviceId, hash, fiscalData);
                    }
                }
                RefundDetailRequest refundRequest = new RefundDetailRequest(deviceId, hash, paymentId);

                // The request class is shared with card refunds. Only the URL and the reply class
                // differ, and both depend on api3indicator.
                ResponseBase response = Connector.execute(context, RequestHelper.VIEW_CASH_REFUND_URL(context, api3indicator), refundRequest.toString(), api3indicator ? RefundDetailResponseApi3.class : CashRefundDetailResponse.class);

                // The same package-limited actionReceipt override as in cashDetail, applied to the
                // refund model of a non-API3 reply.
                if (response instanceof CashRefundDetailResponse) {
                    if (context.getPackageName().equals("ru.drarelor.ecommerce") || context.getPackageName().equals("ru.drarelor.merchant") || context.getPackageName().equals("ru.svyazbank.mpos")) {
                        CashRefundDetailResponse detailResponse = (CashRefundDetailResponse) response;
                        if (detailResponse.refundModel != null) {
                            if (detailResponse.refundModel.actions == null) {
                                detailResponse.refundModel.actions = new Actions();
                            }
                            detailResponse.refundModel.actions.actionReceipt = true;
                        }
                    }
                }

                result = getResult(response);
            }
        }


        return result;
    }

    public ResponseBase cashRefundDetail(String deviceId, String hash, String paymentId) {
        // Delegates with api3indicator false, which is the form loadStatistics uses.
        return cashRefundDetail(deviceId, hash, paymentId, false);
    }

    /**
     * Получение списка последних не утвержденных платежей
     *
     * @return Объект ResponseBase, содержащий объект StatisticResponse
     * или APIResult.
     */
    public ResponseBase getNonSignedPayment(String deviceId, String hash, Date queryStartTime, Date queryEndTime, boolean api3indicator) {
        APIResult networkState = Network.isNetworkAvailable(context);

        ResponseBase result;
        if (!APIResult.network_is_available.equals(networkState)) {
            result = new ResponseBase().Result(networkState);
        } else {
            StatisticRequest request = new StatisticRequest(deviceId, hash, queryStartTime, queryEndTime);
            // Only approved history is read, and a payment counts as pending when its alert flag
            // is set.
            StatisticResponse response = Connector.<StatisticResponse>execute(context, RequestHelper.HISTORY_APPROVED_URL(context, api3indicator), request.toString(), StatisticResponse.class);
            result = getResult(response);

            // The list is examined only when getResult left result.result null. Any other value is
            // returned as it is. The trailing else binds to the inner if, so it covers a null or
            // empty payment list.
            if (result.result == null)
                if (response.payments != null && response.payments.size() > 0) {
                    Payment alert = null;
                    for (Payment p : response.payments) {
                        if (p.alert) {
                            alert = p;
                            break;
                        }
                    }
                    // If a payment carries the alert flag, the detail of the first flagged one is
                    // returned: a PaymentDetailResponse, or the error the detail call gave.
                    if (alert != null) {
                        // Uses the non-API3 detail overload, so a success is a
                        // PaymentDetailResponse for the flagged payment rather than the list.
                        ResponseBase detailResponse = paymentDetail(deviceId, hash, String.valueOf(alert.id));
                        result = getResult(detailResponse);
                    }
                    else result = getResult(response);
                }
            // Empty list
            else result = getResult(response);
        }
        return result;
    }

    /**
     * hash comes before deviceId here, the reverse of the other methods, and the loadStatistics
     * calls below pass them back in the usual order. On success the result is a StatisticResponse
     * listing today's payments that still need fiscalization.
     */
    public ResponseBase loadNonFiscalReceiptCount(final String hash, final String deviceId) {
        Date dateToday = new Date();
        ResponseBase serviceResponse;

        // Only one specific application package supports this. Every other package gets
        // unknown_error without any request.
        if (context.getPackageName().equals("ru.svyazbank.mpos")) {

            // The period spans today, with its bounds derived by SystemTools from the current
            // time.
            final Date queryStartTime = SystemTools.getStartTime(dateToday.getTime());
            final Date queryEndTime = SystemTools.getEndTime(dateToday.getTime());

            ArrayList<Payment> payments = new ArrayList<Payment>();


            // The result starts as success with an empty list, so a day with nothing pending
            // returns success and no payments.
            StatisticResponse statisticResponse = new StatisticResponse();
            statisticResponse.Result(APIResult.success);
            statisticResponse.payments = new ArrayList<Payment>();


            // The six history types are loaded in turn with local fiscalization resolved, and the
            // first call that does not return a successful StatisticResponse is returned unchanged,
            // ending the count.
            serviceResponse = loadStatistics(StatisticType.approved, deviceId, hash, queryStartTime, queryEndTime, false);
            if (serviceResponse instanceof StatisticResponse && APIResult.success.equals(serviceResponse.result)) {
                StatisticResponse response = (StatisticResponse)serviceResponse;
                // A response without a payments list (none of that type) adds nothing.
                if (response.payments != null) payments.addAll(response.payments);


                serviceResponse = loadStatistics(StatisticType.cash, deviceId, hash, queryStartTime, queryEndTime, false);
                if (serviceResponse instanceof StatisticResponse && APIResult.success.equals(serviceResponse.result)) {
                    response = (StatisticResponse)serviceResponse;
                    if (response.payments != null) payments.addAll(response.payments);

                    serviceResponse = loadStatistics(StatisticType.cashrefunds, deviceId, hash, queryStartTime, queryEndTime, false);
                    if (serviceResponse instanceof StatisticResponse && APIResult.success.equals(serviceResponse.result)) {
                        response = (StatisticResponse)serviceResponse;
                        if (response.payments != null) payments.addAll(response.payments);

                        serviceResponse = loadStatistics(StatisticType.chargeback, deviceId, hash, queryStartTime, queryEndTime, false);
                        if (serviceResponse instanceof StatisticResponse && APIResult.success.equals(serviceResponse.result)) {
                            response = (StatisticResponse)serviceResponse;
                            if (response.payments != null) payments.addAll(response.payments);

                            serviceResponse = loadStatistics(StatisticType.voided, deviceId, hash, queryStartTime, queryEndTime, false);
                            if (serviceResponse instanceof StatisticResponse && APIResult.success.equals(serviceResponse.result)) {
                                response = (StatisticResponse)serviceResponse;
                                if (response.payments != null) payments.addAll(response.payments);

                                serviceResponse = loadStatistics(StatisticType.refunds, deviceId, hash, queryStartTime, queryEndTime, false);
                                if (serviceResponse instanceof StatisticResponse && APIResult.success.equals(serviceResponse.result)) {
                                    response = (StatisticResponse)serviceResponse;
                                    if (response.payments != null) payments.addAll(response.payments);

                                } else return serviceResponse;
                            } else return serviceResponse;
                        } else return serviceResponse;
                    } else return serviceResponse;
                } else {
                    return serviceResponse;
                }
            } else return serviceResponse;


            // Each payment is also checked against PaymentsProvider's local non-fiscal record by
            // the string form of its id.
            for (Payment pay : payments) {
                boolean nonFiscal = PaymentsProvider.getInstance(context).isNonFiscal(String.valueOf(pay.id));

                // A payment is kept when its fiscalization is null, when it is marked non-fiscal,
                // or when it is NUN with paymentStatus other than 2. For example, a NUN payment
                // with status 2 that is not marked is left out, while the same payment with status
                // 1 is kept.
                if ((pay.fiscalization == null || nonFiscal) || (pay.fiscalization == FiscalizationType.NUN && pay.paymentStatus != 2)) {
                    statisticResponse.payments.add(pay);
                }
            }
            serviceResponse = statisticResponse;
        } else serviceResponse = new ResponseBase().Result(APIResult.unknown_error);

        return serviceResponse;
    }
}
