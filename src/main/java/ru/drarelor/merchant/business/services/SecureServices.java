/*
 * Activates and registers the device with the merchant server, and stores what comes back in
 * Settings. Each public method first checks Network.isNetworkAvailable and returns that result
 * unchanged unless it is network_is_available. Otherwise it posts a request string through
 * Connector and builds the result with the inherited getResult. Activation and SMS replies are
 * saved through a PostExecute callback handed to getResult; the OFD status reply is saved
 * directly. The full activation save clears Settings but keeps the type face written at the SMS
 * step, so the SMS call can come before activation without losing it. The short activate overload
 * also re-signs stored offline cash payments and refunds with the new device id and hash.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.bill.CashRefundRequest;
import ru.drarelor.merchant.business.domain.bill.PayCashRequest;
import ru.drarelor.merchant.business.domain.secure.ActivationRequest;
import ru.drarelor.merchant.business.domain.secure.ActivationResponse;
import ru.drarelor.merchant.business.domain.secure.InsuranceActivationRequest;
import ru.drarelor.merchant.business.domain.secure.OFDRegStatusRequest;
import ru.drarelor.merchant.business.domain.secure.OFDRegStatusResponse;
import ru.drarelor.merchant.business.domain.secure.RegistrationRequest;
import ru.drarelor.merchant.business.domain.secure.RegistrationResponse;
import ru.drarelor.merchant.business.domain.secure.SmsActivationRequest;
import ru.drarelor.merchant.business.domain.secure.SmsActivationResponse;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.utils.Settings;

/**
 * Every method except the private save overloads needs the context set by the public constructor.
 */
public class SecureServices extends ServiceBase {

    private SecureServices() {
    }

    public SecureServices(Context context) {
        this.context = context;
    }

    /**
     * The insurance variant sends the broker's name, phone and email along with the activation
     * data, and skips the re-signing of offline payments that the shorter overload does.
     */
    public ResponseBase activate(Integer account, int activationCode, String imei, String deviceModel, String version, String deviceId,
                                 String insuranceBrokerFirstName, String insuranceBrokerMiddleName, String insuranceBrokerLastName, String insuranceBrokerPhone, String insuranceBrokerEmail) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            // The reply is final so the anonymous callback below can read it.
            final ActivationResponse response = (ActivationResponse) Connector.execute(context, RequestHelper.ACTIVATE_URL(context),
                    new InsuranceActivationRequest(account, activationCode, imei, deviceModel, version,
                            deviceId, insuranceBrokerFirstName, insuranceBrokerMiddleName, insuranceBrokerLastName, insuranceBrokerPhone, insuranceBrokerEmail).toString(), ActivationResponse.class);
            responseBase = getResult(response, new PostExecute() {
                @Override
                public void execute() {
                    save(response);
                }
            });
        }
        return responseBase;
    }

    /**
     * Unlike the insurance overload, it rewrites stored offline payments to use the newly issued
     * device id and hash before saving the activation.
     */
    public ResponseBase activate(Integer account, int activationCode, String imei, String deviceModel, String version, String deviceId) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            final ActivationResponse response = (ActivationResponse) Connector.execute(context, RequestHelper.ACTIVATE_URL(context),
                    new ActivationRequest(account, activationCode, imei, deviceModel, version, deviceId).toString(), ActivationResponse.class);
            // Re-signing runs only when the reply is SUCCESS and carries a model, because it needs
            // model.id and model.hash.
            if (ResultStatus.SUCCESS.equals(response.status) && response.model != null) {
                try {
                    ArrayList<EmergencyPayment> emergencyPaymentList = EmergencyPaymentProvider.getInstance(context).loadPaymentList();
                    Logger.log("emergencyCashPayments: " + emergencyPaymentList.size() + " elements");
                    for(EmergencyPayment emergencyPayment : emergencyPaymentList) {
                        // Each stored cash payment is rebuilt as a PayCashRequest signed with the
                        // new id and hash, and it keeps its original amount, time, location and
                        // tax rate.
                        PayCashRequest cashRequest = new PayCashRequest(String.valueOf(response.model.id), response.model.hash, emergencyPayment.amount, emergencyPayment.amount, emergencyPayment.description, emergencyPayment.deviceDateTime, emergencyPayment.lat, emergencyPayment.lon, emergencyPayment.valueAddedTaxRate);
                        // offlineNum is copied over because the constructor does not set it, and
                        // updateHash receives the whole request.
                        cashRequest.offlineNum = emergencyPayment.offlineNum;
                        boolean updated = EmergencyPaymentProvider.getInstance(context).updateHash(cashRequest);
                        Logger.log("emergencyPayment is updated " + updated);
                    }

                    ArrayList<EmergencyPayment> emergencyRefundList = EmergencyPaymentProvider.getInstance(context).loadRefundList();
                    Logger.log("emergencyRefundPayments: " + emergencyRefundList.size() + " elements");
                    for(EmergencyPayment emergencyRefund : emergencyRefundList) {
                        // Refunds get the same treatment, each keeping its original payment id,
                        // amount and time.
                        CashRefundRequest refundRequest = new CashRefundRequest(emergencyRefund.paymentId, String.valueOf(response.model.id), response.model.hash, emergencyRefund.deviceDateTime, emergencyRefund.amount, emergencyRefund.reason, emergencyRefund.reason, emergencyRefund.description);
                        refundRequest.offlineNum = emergencyRefund.offlineNum;
                        boolean updated = EmergencyPaymentProvider.getInstance(context).updateHash(refundRequest);
                        Logger.log("emergencyRefund is updated " + updated);
                    }
                } catch (Exception e) {
                    // Errors here are only logged, so the activation result is still built and the
                    // settings are still saved.
                    Logger.log(e);
                }
            }
            responseBase = getResult(response, new PostExecute() {
                @Override
                public void execute() {
                    save(response);
                }
            });
        }
        return responseBase;
    }

    private void save(ActivationResponse response) {
        Settings settings = new Settings(context);
        // Clearing first means optional fields that are null in the response stay absent and are
        // not left over from an earlier activation. The type face saved at the SMS step is kept.
        String typeFace = settings.getTypeFace();
        settings.clear();
        settings.setUp(Settings.Key.TypeFace, typeFace);
        // The numeric id is stored as text, so 42 becomes "42". Company is written without a null
        // check, while the fields below are written only when present.
        settings.setUp(Settings.Key.Id, String.valueOf(response.model.id));
        settings.setUp(Settings.Key.Company, response.model.company);
        if (response.model.companyAddress != null)
            settings.setUp(Settings.Key.CompanyAddress, response.model.companyAddress);
        if (response.model.inn != null)
            settings.setUp(Settings.Key.INN, response.model.inn);
        if (response.model.phone != null)
            settings.setUp(Settings.Key.Phone, response.model.phone);
        if (response.model.merchantId != null)
            settings.setUp(Settings.Key.MerchantId, response.model.merchantId);
        if (response.model.tId != null)
            settings.setUp(Settings.Key.tId, response.model.tId);
        if (response.model.mId != null)
            settings.setUp(Settings.Key.mId, response.model.mId);
        // Each activation resets the OFD status to the default from DefaultValue and turns
        // fiscalization and delayed signature off; getOFDRegStatus later overwrites the status.
        settings.setUp(Settings.Key.OfdRegStatus, DefaultValue.getOFDRegStatus(context).intValue());
        settings.setUp(Settings.Key.FiscalizationRequired, false);
        settings.setUp(Settings.Key.DelayedSignatureEnabled, false);
    }

    /**
     * The wallet-number variant: the payment-code field of the request is null. The type face is
     * saved even when it is null.
     */
    public ResponseBase activateBySms(String phone, String yaWalletNumber, final String typeFace) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            final SmsActivationResponse response = (SmsActivationResponse) Connector.execute(context, RequestHelper.SMS_ACTIVATE_URL(context),
                    new SmsActivationRequest(phone, yaWalletNumber, null).toString(), SmsActivationResponse.class);
            responseBase = getResult(response, new PostExecute() {
                @Override
                public void execute() {
                    save(typeFace);
                }
            });
        }
        return responseBase;
    }

    /**
     * The payment-code variant: the wallet field is null, and a null type face leaves any stored
     * value untouched.
     */
    public ResponseBase activateCompBySms(String phone, String yaPaymentCode, final String typeFace) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            final SmsActivationResponse response = (SmsActivationResponse) Connector.execute(context, RequestHelper.SMS_ACTIVATE_COMP_URL(context),
                    new SmsActivationRequest(phone, null, yaPaymentCode).toString(), SmsActivationResponse.class);
            responseBase = getResult(response, new PostExecute() {
                @Override
                public void execute() {
                    if (typeFace != null)
                        save(typeFace);
                }
            });
        }
        return responseBase;
    }

    /**
     * Writes only the type face and leaves the other settings as they are.
     */
    private void save(String typeFace) {
        Settings settings = new Settings(context);
        settings.setUp(Settings.Key.TypeFace, typeFace);
    }

    /**
     * Saves nothing locally; the caller gets only the result built from the reply.
     */
    public ResponseBase registration(String email, String phone, String pass, String source) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            RegistrationResponse response = Connector.execute(context, RequestHelper.REGISTRATION_URL(context),
                    new RegistrationRequest(email, phone, pass, source).toString(), RegistrationResponse.class);
            responseBase = getResult(response);
        }
        return responseBase;
    }

    public ResponseBase getOFDRegStatus(String mId, String device, String hash) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result))
            responseBase = new ResponseBase().Result(result);
        else {
            OFDRegStatusResponse response = Connector.execute(context, RequestHelper.OFD_REGISTRATION_STATUS_URL(context),
                    new OFDRegStatusRequest(mId, device, hash).toString(), OFDRegStatusResponse.class);
            // The reply is saved before getResult, whatever its status; the save does nothing when
            // the reply has no ofd block.
            save(response);
            responseBase = getResult(response);
        }
        return responseBase;
    }

    private void save(OFDRegStatusResponse response) {
        if(response.ofd != null) {
            Settings settings = new Settings(context);
            // The status is stored as its int value, and the register id goes into OfdKkmId, the
            // same key that ReportService.receipt4print writes.
            settings.setUp(Settings.Key.OfdRegStatus, response.ofd.status.getValue());
            settings.setUp(Settings.Key.OfdKkmId, response.ofd.cashRegisterId);
        }
    }
}
