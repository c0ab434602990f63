/*
 * Wraps the merchant app's payment calls to the server. These cover card confirmation, magnetic
 * and EMV authorization, the EMV init, app-list and app-select steps, signature capture and
 * upload, receipt delivery, cash payments, and the replay of data queued while offline. Most
 * public methods check Network.isNetworkAvailable first and, when offline, return a ResponseBase
 * that carries that result. Otherwise they post a request through Connector.execute and pass the
 * reply through the inherited getResult. State is shared through singletons and Settings:
 * PaymentsProvider keeps authorized payments until a signature, receipt or failed confirmation
 * removes them. EmergencyPaymentProvider and FiscalDataProvider hold offline cash operations and
 * fiscal data that the upload methods send and then delete.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.RequestHelper;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.TransactionResult;
import ru.drarelor.merchant.business.domain.bill.AppListRequest;
import ru.drarelor.merchant.business.domain.bill.AppListResponse;
import ru.drarelor.merchant.business.domain.bill.AuthEMVRequest;
import ru.drarelor.merchant.business.domain.bill.AuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.AuthMode;
import ru.drarelor.merchant.business.domain.bill.AuthRequest;
import ru.drarelor.merchant.business.domain.bill.AuthResponse;
import ru.drarelor.merchant.business.domain.bill.AuthTransaction;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVRequest;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardRequest;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardResponse;
import ru.drarelor.merchant.business.domain.bill.EmvInitRequest;
import ru.drarelor.merchant.business.domain.bill.EmvInitResponse;
import ru.drarelor.merchant.business.domain.bill.MagneticAuthRequest;
import ru.drarelor.merchant.business.domain.bill.PayCashRequest;
import ru.drarelor.merchant.business.domain.bill.PayCashResponse;
import ru.drarelor.merchant.business.domain.bill.PaymentBlockStatusRequest;
import ru.drarelor.merchant.business.domain.bill.PaymentBlockStatusResponse;
import ru.drarelor.merchant.business.domain.bill.ReceiptRequest;
import ru.drarelor.merchant.business.domain.bill.ReceiptResponse;
import ru.drarelor.merchant.business.domain.bill.SelectAppRequest;
import ru.drarelor.merchant.business.domain.bill.SelectAppResponse;
import ru.drarelor.merchant.business.domain.bill.SignRequest;
import ru.drarelor.merchant.business.domain.bill.SignResponse;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentRequest;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentResponse;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundRequest;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundResponse;
import ru.drarelor.merchant.business.domain.bill.UploadPaymentResponse;
import ru.drarelor.merchant.business.domain.bill.UploadSignResponse;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetail;
import ru.drarelor.merchant.business.domain.statistic.PaymentDetailResponse;
import ru.drarelor.merchant.common.Cryptography;
import ru.drarelor.merchant.common.ga.Analytics;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.GifEncoder;
import ru.drarelor.merchant.utils.IOUtil;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.NetworkConnectionReceiver;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentTools;
import ru.drarelor.merchant.utils.bg.bgpayment.BgSendEReceiptService;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;
import ru.drarelor.merchant.view.components.box.Contact;

/**
 * Each instance reads the context field inherited from ServiceBase for network checks, Settings,
 * the providers and every Connector call. Because of that, the Context constructor is the usable
 * entry point.
 */
public class BillService extends ServiceBase {

    /**
     * Being private, this constructor can only be called from inside the class, so outside callers
     * must supply a Context through the other constructor.
     */
    private BillService() {

    }

    /**
     * Stores the Context in the inherited field that every method below reads.
     */
    public BillService(Context context) {
        this.context = context;
    }

    /**
     * Sends track2 data with the reader's serial number and AES key version to the confirm-auth
     * endpoint. api3indicator picks the URL variant through RequestHelper. Unlike auth, it never
     * touches the local payments store, so nothing needs cleaning up whatever the outcome.
     */
    public ResponseBase confirmCard(String deviceId,
                                    String hash,
                                    String track2,
                                    int readerType,
                                    String serialNumber,
                                    String aesKeyVersion,
                                    boolean api3indicator) {
        // Any result other than network_is_available is wrapped as it is and returned at once,
        // with no request sent.
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            // The request object is serialized with toString and sent as the body; the typed reply
            // is returned through getResult.
            ConfirmCardResponse responseBody = Connector.execute(context,
                    RequestHelper.PAYMENT_CONFIRM_AUTH_URL(context, api3indicator),
                    new ConfirmCardRequest(deviceId, hash, track2, readerType, serialNumber, aesKeyVersion).toString(),
                    ConfirmCardResponse.class);
            responseBase = getResult(responseBody);
        }
        return responseBase;
    }

    /**
     * Authorizes a track2 card payment. On a SUCCESS reply it records the payment in
     * PaymentsProvider, so the later signature, receipt or confirmation steps can find and remove
     * it. The amount, description, coordinates, reader type and resolved VAT rate go both into the
     * request and into that local record.
     */
    public ResponseBase auth(String deviceId,
                             String hash,
                             String track2,
                             double amount,
                             String description,
                             Double lat,
                             Double lon,
                             int readerType,
                             Integer valueAddedTaxRate) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            // A null VAT rate falls back to the value in Settings. The fallback must happen before
            // the request is built so that the server and the local record get the same rate.
            if (valueAddedTaxRate == null) valueAddedTaxRate = new Settings(context).getValueAddedTaxRate();
            ResponseBase responseBody = Connector.execute(context,
                    RequestHelper.PAYMENT_AUTH_URL(context),
                    new AuthRequest(deviceId, hash, track2, amount, description, lat, lon, readerType, valueAddedTaxRate).toString(),
                    AuthResponse.class);
            // The instanceof test guards the cast: a reply of any other ResponseBase type, or a
            // non-SUCCESS status, is passed on without anything being stored.
            if (responseBody instanceof AuthResponse && ResultStatus.SUCCESS.equals(responseBody.status)) {
                AuthResponse authResponse = (AuthResponse)responseBody;
                // With delayed signature on, nothing is stored here; in that mode sign writes the
                // signature to a queue file instead of posting it.
                if (!new Settings(context).isDelayedSignatureEnabled()) {
                    // A failed insert is only logged; the caller still receives the server's
                    // answer.
                    boolean res = PaymentsProvider.getInstance(context).insert(authResponse.auth.id, authResponse.auth.authCode, amount, description, lat, lon, valueAddedTaxRate, readerType);
                    Logger.log("insert payment " + authResponse.auth.id + " : " + res);
                }
            }

            responseBase = getResult(responseBody);
        }
        return responseBase;
    }

    /**
     * Magnetic-stripe variant of auth. It also carries the encrypted stripe data and its key
     * version in a MagneticAuthRequest, and posts to the same endpoint with the same VAT fallback
     * and local-store rules.
     */
    public ResponseBase auth(String deviceId,
                             String hash,
                             String track2,
                             double amount,
                             String description,
                             String aesMsKeyVersion,
                             String msTrackData,
                             Double lat,
                             Double lon,
                             int readerType,
                             Integer valueAddedTaxRate) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            if (valueAddedTaxRate == null) valueAddedTaxRate = new Settings(context).getValueAddedTaxRate();
            ResponseBase responseBody = Connector.execute(context,
                    RequestHelper.PAYMENT_AUTH_URL(context),
                    new MagneticAuthRequest(deviceId, hash, track2, amount, description, lat, lon, readerType, aesMsKeyVersion, msTrackData, valueAddedTaxRate).toString(),
                    AuthResponse.class);
            if (responseBody instanceof AuthResponse && ResultStatus.SUCCESS.equals(responseBody.status)) {
                AuthResponse authResponse = (AuthResponse)responseBody;
                // Unlike the track2 overload, this one checks that the auth block is present
                // before reading its id and auth code. A SUCCESS reply without it stores nothing.
                if (authResponse.auth != null) {
                    if (!new Settings(context).isDelayedSignatureEnabled()) {
                        boolean res = PaymentsProvider.getInstance(context).insert(authResponse.auth.id, authResponse.auth.authCode, amount, description, lat, lon, valueAddedTaxRate, readerType);
                        Logger.log("insert payment " + authResponse.auth.id + " : " + res);
                    }
                }
            }
            responseBase = getResult(responseBody);
        }
        return responseBase;
    }

    /**
     * Posts the card's EMV authorization data with AES/RSA key versions, amount, description,
     * coordinates, VAT rate and AuthMode to the EMV auth endpoint. On success it stores the
     * payment locally unless delayed signature is enabled.
     */
    public ResponseBase authEmvData(String deviceId,
                                    String hash,
                                    String authEmvData,
                                    String serialNumber,
                                    String aesKeyVersion,
                                    String rsaKeyVersion,
                                    double amount,
                                    String description,
                                    Double lat,
                                    Double lon,
                                    int readerType,
                                    Integer valueAddedTaxRate,
                                    AuthMode authMode,
                                    boolean api3indicator) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            if (valueAddedTaxRate == null) valueAddedTaxRate = new Settings(context).getValueAddedTaxRate();
            ResponseBase rawResult = Connector.execute(context,
                    RequestHelper.PAYMENT_AUTH_EMV_DATA_URL(context, api3indicator),
                    new AuthEMVRequest(deviceId, hash, authEmvData, serialNumber, aesKeyVersion, rsaKeyVersion, amount, description, lat, lon, readerType, valueAddedTaxRate, authMode).toString(),
                    AuthEMVResponse.class);
            ResponseBase checkedResult = getResult(rawResult);
            // A payment is stored only when the checked reply has SUCCESS status and also a result
            // code equal to APIResult.success. The cast that follows assumes such a reply is an
            // AuthEMVResponse.
            if (ResultStatus.SUCCESS.equals(checkedResult.status) && checkedResult.result.code == APIResult.success.code) {
                AuthEMVResponse response = (AuthEMVResponse)checkedResult;
                if (!new Settings(context).isDelayedSignatureEnabled()) {
                    boolean res = PaymentsProvider.getInstance(context).insert(response.authEmv.id, response.authEmv.authCode, amount, description, lat, lon, valueAddedTaxRate, readerType);
                    Logger.log("insert payment " + response.authEmv.id + " : " + res);
                }
            }
            responseBase = getResult(checkedResult);
        }
        return responseBase;
    }

    /**
     * Convenience overload that sends the confirmation without a TransactionResult, by passing
     * null.
     */
    public ResponseBase confirmAuthEmv(String deviceId,
                                       String hash,
                                       String authEmvData,
                                       String paymentId,
                                       String serialNumber,
                                       String aesKeyVersion,
                                       String rsaKeyVersion,
                                       int readerType,
                                       boolean api3indicator) {
        return confirmAuthEmv(deviceId, hash, authEmvData, paymentId, serialNumber, aesKeyVersion, rsaKeyVersion, readerType, null, api3indicator);
    }

    /**
     * Confirms an EMV authorization for an existing paymentId, optionally with the terminal's
     * TransactionResult. Apart from the server call, it decides whether the local payment record
     * survives, as the comment below spells out.
     */
    public ResponseBase confirmAuthEmv(String deviceId,
                                       String hash,
                                       String authEmvData,
                                       String paymentId,
                                       String serialNumber,
                                       String aesKeyVersion,
                                       String rsaKeyVersion,
                                       int readerType,
                                       TransactionResult transactionResult,
                                       boolean api3indicator) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            ResponseBase rawResponse = Connector.execute(context,
                    RequestHelper.PAYMENT_CONFIRM_AUTH_EMV_URL(context, api3indicator),
                    new ConfirmAuthEMVRequest(deviceId, hash, paymentId, authEmvData, serialNumber, aesKeyVersion, rsaKeyVersion, readerType, transactionResult).toString(),
                    ConfirmAuthEMVResponse.class);
            // A payment is dropped from local storage when the response is not a
            // ConfirmAuthEMVResponse, when the server answers with anything but the signature
            // value (receipt, or the card's decline), or when the status is not SUCCESS; only a
            // successful confirmation that asks for a signature keeps the local record.
            if (!(rawResponse instanceof ConfirmAuthEMVResponse)
                    || ((ConfirmAuthEMVResponse) rawResponse).authEmv != AuthTransaction.sign.value()
                    || !ResultStatus.SUCCESS.equals(rawResponse.status)) {
                boolean res = PaymentsProvider.getInstance(context).delete(paymentId);
                Logger.log("delete payment " + deviceId + " : " + res);
            }
            responseBase = getResult(rawResponse);
        }
        return responseBase;
    }

    /**
     * Shrinks the signature bitmap before GIF encoding. Width is first capped at 960 with the
     * aspect ratio kept, then both sides are halved, so the GIF is at most 480 pixels wide. For
     * example, 1920x1080 gives scale 2.0, then 960x540, then 480x270; 800x600 skips the cap and
     * becomes 400x300.
     */
    private byte[] prepareBmp(Bitmap bitmap) {
        // Make smaller GIF
        int resX = bitmap.getWidth();
        int resY = bitmap.getHeight();
        // Integer casts truncate: 1000x750 gives scale about 1.0417, then 960x720, then 480x360.
        if (resX > 960) {
            double scale = (double) resX / 960;
            resX = (int) (resX / scale);
            resY = (int) (resY / scale);
        }

        // Passing false for the filter flag skips bilinear filtering when scaling.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, resX / 2, resY / 2, false);

        Logger.log("createScaledBitmap");
        return GifEncoder.convertBmpToGif(scaled);
    }

    /**
     * Delivers a captured signature for a payment. With delayed signature enabled, the GIF and a
     * hash are written to a queue file, and the reply is success_put_to_queue without any server
     * call. Otherwise, or if saving fails, sendSign posts it at once. The contacts and deviceHash
     * are only used on the direct path, where sendSign forwards them to the receipt call.
     */
    public ResponseBase sign(String paymentId, String deviceId, String authCode, Bitmap bitmap, final Contact[] contacts, final String deviceHash, boolean api3indicator) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        // Being offline only ends the call when delayed signature is off. With it on, the
        // signature can still be queued to a file without the network.
        if (!APIResult.network_is_available.equals(result) && !new Settings(context).isDelayedSignatureEnabled()) {
            sleep();
            responseBase = new ResponseBase().Result(result);
        } else {
            // The GIF is encoded once and used both for the queued file and for the direct send.
            byte[] bitmapdata = prepareBmp(bitmap);

            if (new Settings(context).isDelayedSignatureEnabled()) {
                // The hash covers deviceHash bytes, then authCode bytes, then the GIF bytes, in
                // that order. Lengths of 32, 6 and 5000 bytes give a 5038-byte buffer with the GIF
                // starting at offset 38. Both strings must be non-null here, and getBytes uses the
                // platform default charset.
                byte[] b1 = deviceHash.getBytes();
                byte[] b2 = authCode.getBytes();
                byte[] data = new byte[bitmapdata.length + b1.length + b2.length];
                System.arraycopy(b1, 0, data, 0, b1.length);
                System.arraycopy(b2, 0, data, b1.length, b2.length);
                System.arraycopy(bitmapdata, 0, data, b1.length + b2.length, bitmapdata.length);
                String hash = Cryptography.generateHash(data);

                // saveFile returns null when the file could not be written. The user is then
                // warned, and the signature goes straight to the server through sendSign, which
                // checks the network again.
                File savedFile = BgSignTools.saveFile(context, new SignRequest(paymentId, deviceId, authCode, bitmapdata, hash), deviceId);
                if (savedFile != null) {
                    // Starts NetworkConnectionReceiver with the sign-send action through
                    // ServiceTools. The caller gets a queued status, not a server answer.
                    ServiceTools.startStopService(context, true, NetworkConnectionReceiver.ACTION_START_SIGN_SEND(context), NetworkConnectionReceiver.class);
                    responseBase = new SignResponse().Result(APIResult.success_put_to_queue);
                } else {
                    Notify.showLong(context, context.getString(R.string.cannot_save_sign));
                    responseBase = sendSign(paymentId, deviceId, authCode, bitmapdata, contacts, deviceHash, bitmap, api3indicator);
                }
            } else {
                responseBase = sendSign(paymentId, deviceId, authCode, bitmapdata, contacts, deviceHash, bitmap, api3indicator);
            }
        }
        return responseBase;
    }

    /**
     * Sends every queued signature file, first from the legacy public location, then from private
     * storage. Each sendFile replaces the running response, so the value returned reflects the
     * last file sent. When no files are found, it is the empty UploadSignResponse.
     */
    public ResponseBase uploadSign() {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            ResponseBase response = new UploadSignResponse();

            // Files are read back with the current device id from Settings, not the one in effect
            // when they were saved.
            String deviceId = (new Settings(context)).getDeviceId();
            Logger.log("deviceId " + deviceId);

            // The older public files go first; the reply from the private pass overrides theirs
            // when both have files.
            response = uploadOldFiles(response, deviceId);
            response = uploadNewFiles(response, deviceId);

            Logger.log("upload done");

            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Walks the files returned by getPrivateFiles and reads each file's stored SignRequest
     * metadata by device id and file name. The file's own bytes are then uploaded as the signature
     * payload together with the stored payment id, auth code and hash.
     */
    private ResponseBase uploadNewFiles(ResponseBase response, String deviceId) {
        ArrayList<File> privateFiles = BgSignTools.getPrivateFiles(context);
        Logger.log("privateFiles.count = " + privateFiles.size());
        for (File file : privateFiles) {
            String fileName = file.getName();

            SignRequest signRequest = BgSignTools.getPrivateRequest(context, deviceId, fileName, SignRequest.class);
            // Metadata that cannot be read marks the file as corrupted: the file is removed and
            // its BgSignTools entry cleared, so it is not retried. A failure while deleting is
            // only logged.
            if (signRequest == null) {
                Logger.log("FIle with signature " + file.getName() + " corrupted, will be deleted");
                try {
                    file.delete();
                    BgSignTools.clear(context, file.getName());
                } catch (Exception e) {
                    Logger.log(e);
                }
                continue;
            }

            byte[] bytes;
            try {
                bytes = IOUtil.readFile(file.getPath());
            } catch (Exception e) {
                Logger.log("Cannot read file: " + e.getMessage());
                Logger.log(e);
                // A read failure skips the file but leaves it in place, so a later upload run
                // tries it again.
                continue;
            }

            // Null bytes are only logged, and that file also stays for the next run.
            if (bytes != null) {
                response = sendFile(file, bytes, signRequest.Payment, deviceId, signRequest.AuthCode, signRequest.hash);
            } else {
                Logger.log("bytes is null");
            }
        }
        return response;
    }

    /**
     * Legacy twin of uploadNewFiles for files in public storage. Its metadata lookup takes no
     * Context, and a corrupted file is deleted without clearing any BgSignTools entry.
     */
    @Deprecated
    private ResponseBase uploadOldFiles(ResponseBase response, String deviceId) {
        ArrayList<File> publicFiles = BgSignTools.getFiles(context);
        Logger.log("publicFiles.count = " + publicFiles.size());
        for (File file : publicFiles) {
            String fileName = file.getName();

            // The same null-means-corrupted rule as for private files applies here.
            SignRequest signRequest = BgSignTools.getRequest(deviceId, fileName, SignRequest.class);
            if (signRequest == null) {
                Logger.log("FIle with signature " + file.getName() + " corrupted, will be deleted");
                try {
                    file.delete();
                } catch (Exception e) {
                    Logger.log(e);
                }
                continue;
            }

            byte[] bytes;
            try {
                bytes = IOUtil.readFile(file.getPath());
            } catch (Exception e) {
                Logger.log("Cannot read file: " + e.getMessage());
                Logger.log(e);
                continue;
            }

            if (bytes != null) {
                response = sendFile(file, bytes, signRequest.Payment, deviceId, signRequest.AuthCode, signRequest.hash);
            } else {
                Logger.log("bytes is null");
            }
        }
        return response;
    }

    /**
     * Uploads one queued signature, including the stored hash, as a map body to the upload
     * endpoint. The file is deleted on success, and also on server_error, so that it is not sent
     * again. Any other error keeps it for a retry. Each failure is reported to Analytics with the
     * file name, request and result.
     */
    private ResponseBase sendFile(File file, byte[] bytes, String paymentId, String deviceId, String authCode, String hash) {
        SignRequest sr = new SignRequest(paymentId, deviceId, authCode, bytes, hash);

        ResponseBase res = Connector.execute(context,
                RequestHelper.PAYMENT_UPLOAD_SIGN_URL(context),
                sr.getMap(),
                UploadSignResponse.class);
        res = getResult(res);

        // Only a result code equal to APIResult.success counts as delivered; anything else goes
        // through the error branch.
        if (APIResult.success.code == res.result.code) {
            deleteFile(file);
        } else {
            // Sends the full request text, including its fields, as the analytics event detail.
            Analytics.getInstance(context).send("UPLOAD_SIGNATURE", "Error: [" + file.getName() + "]. Request: " + sr.toString() + ". Response: " + res.result.toString());

            // server_error is treated as final, so the file is removed even though the upload did
            // not succeed.
            if (APIResult.server_error.code == res.result.code) {
                deleteFile(file);
            }

            ((UploadSignResponse) res).errorSendCount++;
        }
        return res;
    }

    /**
     * The BgSignTools entry for the file name is cleared only after the file is really gone. If
     * deletion fails, both the file and its entry remain.
     */
    private void deleteFile(File file) {
        boolean isDeleted = file.delete();
        if (!isDeleted) {
            Logger.log("Error delete file " + file.getName());
        } else {
            Logger.log("File " + file.getName() + " deleted");
            BgSignTools.clear(context, file.getName());
        }
    }

    /**
     * Posts the signature GIF straight to the sign endpoint, with no hash, and then settles the
     * local payment record. On success, with a duplicate email configured, the record is kept and
     * marked through updateNonEReceipt, and BgSendEReceiptService is started with the device hash.
     * On success without one, the record is deleted. Any contacts then get a receipt.
     */
    private ResponseBase sendSign(String paymentId, String deviceId, String authCode, byte[] bitmapdata, final Contact[] contacts, final String deviceHash, Bitmap bitmap, boolean api3indicator) {
        ResponseBase responseBase;
        APIResult result = Network.isNetworkAvailable(context);
        // Checked again because sign reaches this method on the delayed-signature fallback without
        // having required a network.
        if (!APIResult.network_is_available.equals(result)) {
            sleep();
            responseBase = new ResponseBase().Result(result);
        } else {
            ResponseBase responseBody = Connector.execute(context,
                    RequestHelper.PAYMENT_SIGN_URL(context, api3indicator),
                    new SignRequest(paymentId, deviceId, authCode, bitmapdata).getMap(),
                    SignResponse.class);
            responseBody = getResult(responseBody);
            if (responseBody.result.code == APIResult.success.code) {
                // The duplicate-email path keeps the payment for the e-receipt flow handled by
                // uploadEReceipt, instead of deleting it as the other branch does.
                if (new Settings(context).hasDuplicateEmail()) {
                    boolean res = PaymentsProvider.getInstance(context).updateNonEReceipt(paymentId);
                    Logger.log("updateNonEReceipt payment " + paymentId + " : " + res);
                    Intent intent = new Intent(context, BgSendEReceiptService.class);
                    intent.putExtra("hash", deviceHash);
                    context.startService(intent);
                } else {
                    boolean res = PaymentsProvider.getInstance(context).delete(paymentId);
                    Logger.log("delete payment " + paymentId + " : " + res);
                }

                // A receipt failure does not change the signature result; it only leaves
                // isSentReceipt false and logs the status.
                if (contacts != null && contacts.length > 0) {
                    ResponseBase receiptResponse = receipt(paymentId, deviceId, deviceHash, contacts);
                    // Receipt delivery counts as done only when the reply is a ReceiptResponse
                    // with a positive sendQueryCount. The cast below assumes a successful sign
                    // reply is a SignResponse.
                    if (!(receiptResponse instanceof ReceiptResponse && ((ReceiptResponse) receiptResponse).sendQueryCount > 0)) {
                        Logger.log("Error sent receipt: " + receiptResponse.status);
                    } else {
                        ((SignResponse) responseBody).isSentReceipt = true;
                    }
                }
            } else if (ignoreError(responseBody) && responseBody.result.serverCode != APIResult.payment_not_confirmed.serverCode) {
                // ok
            } else {
                boolean res = PaymentsProvider.getInstance(context).delete(paymentId);
                Logger.log("delete payment " + paymentId + " : " + res);
            }
            responseBase = getResult(responseBody);
        }
        return responseBase;
    }

    /**
     * Sends receipt addresses for a payment as a JSON body built by JsonMapper. A SUCCESS reply
     * deletes the payment from the local store. phones may be null, as uploadEReceipt passes.
     */
    public ResponseBase receipt(String paymentId,
                                String deviceId,
                                String hash,
                                ArrayList<String> emails,
                                ArrayList<String> phones) {

        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            try {
                // Any exception from serialization, the call or the cast is turned into a
                // server_parser_error carrying the exception message, rather than being thrown to
                // the caller.
                String messageBody = JsonMapper.getInstance().mapper.writeValueAsString(new ReceiptRequest(paymentId, deviceId, hash, emails, phones));
                ReceiptResponse responseBody = (ReceiptResponse) Connector.execute(context, RequestHelper.PAYMENT_RECEIPT_URL(context), null, messageBody, ReceiptResponse.class);
                if (responseBody.status == ResultStatus.SUCCESS) {
                    boolean res = PaymentsProvider.getInstance(context).delete(paymentId);
                    Logger.log("delete payment " + paymentId + " : " + res);
                }
                responseBase = getResult(responseBody);
            } catch (Exception e) {
                responseBase = new ResponseBase().Result(new APIResult(APIResult.server_parser_error.code, e.getMessage()));
            }
        }
        return responseBase;
    }

    /**
     * Splits contacts into e-mail and phone lists, adds the configured duplicate email, and
     * forwards them to the list-based receipt. With null contacts and no duplicate email it
     * answers success without any request. A non-null empty array still reaches the server.
     */
    public ResponseBase receipt(String paymentId,
                                String deviceId,
                                String hash,
                                Contact[] contacts) {
        ResponseBase responseBase;
        // hasDuplicateEmail controls the shortcut, while the address actually added comes from
        // getDuplicateEmail and is skipped when null or empty.
        if (contacts == null && !(new Settings(context).hasDuplicateEmail())) {
            responseBase = new ResponseBase().Result(APIResult.success);
        } else {
            APIResult result = Network.isNetworkAvailable(context);
            if (!APIResult.network_is_available.equals(result)) {
                responseBase = new ResponseBase().Result(result);
            } else {
                ArrayList<String> emails = new ArrayList<>();
                Settings settings = new Settings(context);
                String duplicateEmail = settings.getDuplicateEmail();
                if (duplicateEmail != null && duplicateEmail.length() > 0) {
                    emails.add(duplicateEmail);
                }

                ArrayList<String> phones = new ArrayList<>();
                if (contacts != null) {
                    // The duplicate email always comes first. Null entries are skipped, and any
                    // type other than EMAIL is treated as a phone. For example, a duplicate "d"
                    // with contacts [EMAIL a, PHONE p, null] gives emails [d, a] and phones [p].
                    for (Contact contact : contacts) {
                        if (contact == null) continue;
                        if (Contact.Type.EMAIL.equals(contact.type)) {
                            emails.add(contact.address);
                        } else {
                            phones.add(contact.address);
                        }
                    }
                }

                ResponseBase res = receipt(paymentId, deviceId, hash, emails, phones);
                responseBase = getResult(res);
            }
        }
        return responseBase;
    }

    /**
     * Sends duplicate e-receipts for payments queued by load4SendEReceipt to the configured
     * duplicate email. With no such email, the queue is cleared through clearPayment4SentEReceipt,
     * and the method reports success without any network check.
     */
    public ResponseBase uploadEReceipt(String deviceId, String hash) {
        String duplicateEmail = new Settings(context).getDuplicateEmail();
        ResponseBase res;
        if (duplicateEmail == null || duplicateEmail.length() == 0) {
            PaymentsProvider.getInstance(context).clearPayment4SentEReceipt();
            res = new ResponseBase().Result(APIResult.success);
        } else {
            APIResult result = Network.isNetworkAvailable(context);
            if (!APIResult.network_is_available.equals(result)) {
                res = new ResponseBase().Result(result);
            } else {
                ArrayList<PaymentDetail> paymentDetails = PaymentsProvider.getInstance(context).load4SendEReceipt();
                ArrayList<String> emails = new ArrayList<>();
                emails.add(duplicateEmail);

                for (PaymentDetail paymentDetail : paymentDetails) {
                    // The server-side state of each payment is fetched first. A reply that is not
                    // a PaymentDetailResponse leaves the payment queued for the next run.
                    ResponseBase detailResponse = new StatisticsService(context).paymentDetail(deviceId, hash, String.valueOf(paymentDetail.id));
                    if (detailResponse instanceof PaymentDetailResponse) {
                        PaymentDetailResponse pdr = (PaymentDetailResponse) detailResponse;
                        // Only a payment status of 0 triggers sending. Any other status removes
                        // the payment from the local store without sending.
                        if (pdr.paymentDetail.paymentStatus == 0) {
                            // The receipt call deletes the payment locally on a SUCCESS reply,
                            // which is what empties the queue checked below.
                            receipt(String.valueOf(paymentDetail.id), deviceId, hash, emails, null);
                        } else {
                            Logger.log("paymentStatus is " + pdr.paymentDetail.paymentStatus);
                            boolean isDeleted = PaymentsProvider.getInstance(context).delete(paymentDetail.id);
                            Logger.log("delete payment " + paymentDetail.id + " " + isDeleted);
                        }
                    }
                }
                // The queue is reloaded to count what is still pending. For example, 3 queued with
                // 1 send failing yields unknown_error with the message "1".
                paymentDetails = PaymentsProvider.getInstance(context).load4SendEReceipt();
                Logger.log("load4SendEReceipt " + paymentDetails.size());
                if (paymentDetails.size() == 0) {
                    res = new ResponseBase().Result(APIResult.success);
                    res.status = ResultStatus.SUCCESS;
                } else {
                    res = new ResponseBase().Result(new APIResult(APIResult.unknown_error.code, String.valueOf(paymentDetails.size())));
                }
            }
        }
        return res;
    }

    /**
     * Starts an EMV transaction, sending the stored transaction number with the current device
     * time, amount, description and key versions.
     */
    public ResponseBase emvInit(String deviceId,
                                String hash,
                                double amount,
                                String description,
                                String serialNumber,
                                String aesKeyVersion,
                                String rsaKeyVersion,
                                boolean api3indicator) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            Calendar c = Calendar.getInstance();
            // The number is advanced and saved only when the reply carries a command. A stored 41
            // is sent as 41 and becomes 42 after such a reply; a failed init reuses 41 next time.
            int transactionNumber = new Settings(context).getTransactionNumberInt();
            EmvInitResponse response = Connector.execute(context,
                    RequestHelper.EMV_INIT_URL(context, api3indicator),
                    new EmvInitRequest(deviceId, hash, amount, description, transactionNumber, c.getTime(), serialNumber, aesKeyVersion, rsaKeyVersion).toString(),
                    EmvInitResponse.class);
            if (response.command != null) {
                new Settings(context).setUp(Settings.Key.transactionNumber, ++transactionNumber);
            }
            responseBase = getResult(response);
        }
        return responseBase;
    }

    public ResponseBase appList(String deviceId,
                                String hash,
                                String command,
                                String serialNumber,
                                String aesKeyVersion,
                                String rsaKeyVersion,
                                boolean api3indicator) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            AppListResponse response = Connector.execute(context,
                    RequestHelper.APP_LIST_URL(context, api3indicator),
                    new AppListRequest(deviceId, hash, command, serialNumber, aesKeyVersion, rsaKeyVersion).toString(),
                    AppListResponse.class);
            // The command that was sent is copied into the response, so the caller receives it
            // along with the application list.
            response.command = command;
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Sends the index of the chosen card application together with the reader's serial number and
     * key versions.
     */
    public ResponseBase selectApp(String deviceId,
                                  String hash,
                                  int selectedIndex,
                                  String serialNumber,
                                  String aesKeyVersion,
                                  String rsaKeyVersion,
                                  boolean api3indicator) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            SelectAppResponse response = Connector.execute(context,
                    RequestHelper.SELECT_APP_URL(context, api3indicator),
                    new SelectAppRequest(deviceId, hash, selectedIndex, serialNumber, aesKeyVersion, rsaKeyVersion).toString(),
                    SelectAppResponse.class);
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Records a cash payment on the server or, when that is not possible, stores it as an offline
     * emergency payment. Offline with emergency payments enabled, or whenever the inherited
     * isEmergencyMode accepts the result, the request is saved in EmergencyPaymentProvider. The
     * app is then switched to AppMode.emergency, and BgEmergencyPaymentTools is started to send it
     * later.
     */
    public ResponseBase cashPayment(String deviceId,
                                    String hash,
                                    double amount,
                                    double deposit,
                                    String description,
                                    Double lat,
                                    Double lon,
                                    Integer valueAddedTaxRate,
                                    boolean api3indicator) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        Logger.log("isNetworkAvailable " + result);

        // The current app mode is only logged; it does not steer the flow.
        AppMode mode = new Settings(context).getAppMode();
        Logger.log("mode " + mode);

        PayCashResponse responseBody = null;
        if (!APIResult.network_is_available.equals(result)) {
            // TODO: Сделать окно с выбором режима работы - offline / вернуться обратно
            boolean emergencyMode = context.getResources().getBoolean(R.bool.emergency_payment_available);
            if (emergencyMode) {
                responseBody = new PayCashResponse();
                responseBody.Result(result);
            } else {
                return new ResponseBase().Result(result); // Resolve error message
            }
        }

        if (valueAddedTaxRate == null) valueAddedTaxRate = new Settings(context).getValueAddedTaxRate();

        // The device time is captured once and used in both the request and the offline response.
        // uploadCashPayments later passes this timestamp to FiscalDataProvider to update or delete
        // the matching fiscal data.
        Date deviceDateTime = new Date();
        PayCashRequest payCashRequest = new PayCashRequest(deviceId, hash, amount, deposit, description, deviceDateTime, lat, lon, valueAddedTaxRate);
        // A non-null responseBody means the offline path already produced a reply, so no request
        // is sent.
        if (responseBody == null) {

            responseBody = Connector.execute(context,
                    RequestHelper.PAYMENT_CASH_URL(context, api3indicator),
                    payCashRequest.toString(),
                    PayCashResponse.class);
        }
        responseBase = getResult(responseBody);
        if (isEmergencyMode(responseBase)) {
            sleep();

            PayCashResponse response = new PayCashResponse();
            // The offline response's number is the value EmergencyPaymentProvider.insert returns
            // for the stored request. The unique number from Settings is stored with it and is not
            // shown to the caller.
            final int offlineNumber = new Settings(context).uniqEmergencyReceiptNumber();
            response.offlineNumber = String.valueOf(EmergencyPaymentProvider.getInstance(context).insert(payCashRequest, ReceiptType.cash, offlineNumber, context.getString(R.string.emergency_payment)));
            response.deviceDateTime = payCashRequest.deviceDateTime;
            new Settings(context).setAppMode(AppMode.emergency);
            BgEmergencyPaymentTools.start(context);
            responseBase = getResult(response);
        } else {
            responseBase = getResult(responseBase);
        }

        return responseBase;
    }

    /**
     * Replays stored fiscal data to ReportService.saveFiscalData. An entry is removed only after a
     * SUCCESS reply or a transaction_already_fiscalizated code; all others stay. The result is
     * success only when no entries remain, otherwise unknown_error.
     */
    public ResponseBase uploadFiscalData(String deviceId, String hash) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            ArrayList<FiscalData> list = FiscalDataProvider.getInstance(context).load();
            for (FiscalData fiscalData : list) {
                // A zero deposit is recomputed as the sum of the item amounts, for example 100.0
                // plus 50.5 gives 150.5. This changes only the loaded object, not the stored
                // entry.
                if (fiscalData.deposit == 0) {
                    for (ReceiptItem item : fiscalData.items) {
                        fiscalData.deposit += item.amount;
                    }
                }

                ResponseBase fiscalResponse = new ReportService(context).saveFiscalData(
                        String.valueOf(fiscalData.paymentId),
                        deviceId,
                        hash,
                        fiscalData.ptk,
                        fiscalData.type,
                        String.valueOf(fiscalData.receiptNum),
                        String.valueOf(fiscalData.receiptDocNum),
                        fiscalData.items,
                        fiscalData.deposit,
                        fiscalData.printText);
                if (ResultStatus.SUCCESS.equals(fiscalResponse.status) || fiscalResponse.result.serverCode == APIResult.transaction_already_fiscalizated.serverCode) {
                    FiscalDataProvider.getInstance(context).delete(fiscalData.id);
                }
            }
            // The count is taken after the loop, so entries that failed in this run make the whole
            // call report unknown_error.
            int count = FiscalDataProvider.getInstance(context).count();
            if (count > 0) {
                responseBase = getResult(new ResponseBase().Result(APIResult.unknown_error));
            } else {
                responseBase = getResult(new ResponseBase().Result(APIResult.success));
            }
        }
        return responseBase;
    }

    /**
     * Uploads queued cash payments and then cash refunds, wrapping both checked results in one
     * UploadPaymentResponse. Each upload does its own network check, so none is done here.
     */
    public ResponseBase uploadPayments() {
        UploadPaymentResponse response = new UploadPaymentResponse();
        response.cashPaymentsResponse = getResult(uploadCashPayments());
        response.cashRefundsResponse = getResult(uploadCashRefunds());
        return getResult(response);
    }

    /**
     * Sends every offline cash payment from EmergencyPaymentProvider. errorSendCount starts at the
     * list size and drops for each payment that is settled, so it ends as the number still
     * pending. For example, 5 queued, 3 accepted, 1 wrong_payment_status and 1 other error leave
     * 1.
     */
    public ResponseBase uploadCashPayments() {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            UploadCashPaymentResponse response = new UploadCashPaymentResponse();

            String deviceId = (new Settings(context)).getDeviceId();

            ArrayList<EmergencyPayment> paymentList = EmergencyPaymentProvider.getInstance(context).loadPaymentList();
            Logger.log("uploadCashPayments: need to send " + paymentList.size() + " elements");
            response.errorSendCount = paymentList.size();
            for (EmergencyPayment payment : paymentList) {
                UploadCashPaymentResponse responseBody = Connector.execute(context,
                        RequestHelper.PAYMENT_UPLOAD_CASH_URL(context),
                        new UploadCashPaymentRequest(deviceId,
                                payment.amount,
                                payment.description,
                                payment.lat,
                                payment.lon,
                                payment.valueAddedTaxRate,
                                payment.deviceDateTime,
                                payment.ecrDateTime,
                                payment.ecrSerial,
                                payment.receiptNum,
                                payment.receiptDocNum,
                                payment.offlineNum,
                                payment.data,
                                payment.hash).toString(),
                        UploadCashPaymentResponse.class);
                ResponseBase resultRes = getResult(responseBody);
                // wrong_payment_status drops the payment and its fiscal data, matched by the
                // device time in milliseconds and the cash type. It counts as settled.
                if (APIResult.wrong_payment_status.serverCode == resultRes.result.serverCode) {
                    int count = EmergencyPaymentProvider.getInstance(context).deletePayment(payment.id);
                    Logger.log("EmergencyPayment deleted " + count + " payment(s) with id " + payment.id);
                    count = FiscalDataProvider.getInstance(context).delete(payment.deviceDateTime.getTime(), ReceiptType.cash);
                    Logger.log("FiscalData deleted " + count + " data(s) for payment with id " + payment.id);
                    response.errorSendCount--;
                } else if (ResultStatus.SUCCESS.equals(resultRes.status)
                        || APIResult.payment_repeated_see_in_history.serverCode == resultRes.result.serverCode
                        || APIResult.payment_repeated_see_in_history.code == resultRes.result.code) {
                    if (resultRes instanceof UploadCashPaymentResponse) {
                        UploadCashPaymentResponse payCashResponse = (UploadCashPaymentResponse) resultRes;
                        // A reply without an auth block skips the payment without deleting it or
                        // decrementing the counter, so it is retried on the next run.
                        if (payCashResponse.auth == null) {
                            continue;
                        }
                        // Fiscal data saved offline is linked to the server's payment id through
                        // the device time before the local payment row is removed.
                        FiscalDataProvider.getInstance(context).update(payment.deviceDateTime, payCashResponse.auth.id, ReceiptType.cash);
                    }
                    int count = EmergencyPaymentProvider.getInstance(context).deletePayment(payment.id);
                    Logger.log("EmergencyPayment deleted " + count + " payment(s) with id " + payment.id);
                    response.errorSendCount--;
                }
            }
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Refund counterpart of uploadCashPayments: it sends each offline refund with a null second
     * request field and its reason. It uses the refund-repeated codes and the refundCash receipt
     * type for the fiscal-data update and delete. errorSendCount ends as the number of refunds
     * still pending.
     */
    public ResponseBase uploadCashRefunds() {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            UploadCashRefundResponse response = new UploadCashRefundResponse();

            String deviceId = (new Settings(context)).getDeviceId();

            ArrayList<EmergencyPayment> refundList = EmergencyPaymentProvider.getInstance(context).loadRefundList();
            Logger.log("uploadCashRefunds: need to send " + refundList.size() + " elements");
            response.errorSendCount = refundList.size();
            for (EmergencyPayment refund : refundList) {
                ResponseBase responseBody = Connector.execute(context,
                        RequestHelper.PAYMENT_UPLOAD_CASH_REFUND_URL(context),
                        new UploadCashRefundRequest(deviceId,
                                null,
                                refund.amount,
                                refund.reason,
                                refund.deviceDateTime,
                                refund.ecrDateTime,
                                refund.ecrSerial,
                                refund.receiptNum,
                                refund.receiptDocNum,
                                refund.offlineNum,
                                refund.data,
                                refund.hash).toString(),
                        UploadCashRefundResponse.class);
                responseBody = getResult(responseBody);
                if (APIResult.wrong_payment_status.code == responseBody.result.serverCode) {
                    int count = EmergencyPaymentProvider.getInstance(context).deletePayment(refund.id);
                    Logger.log("EmergencyPayment deleted " + count + " refund(s) with id " + refund.id);
                    count = FiscalDataProvider.getInstance(context).delete(refund.deviceDateTime.getTime(), ReceiptType.refundCash);
                    Logger.log("FiscalData deleted " + count + " data(s) for refund with id " + refund.id);
                    response.errorSendCount--;
                } else if (ResultStatus.SUCCESS.equals(responseBody.status)
                        || APIResult.refund_repeated_see_in_history.serverCode == responseBody.result.serverCode
                        || APIResult.refund_repeated_see_in_history.code == responseBody.result.code) {
                    if (responseBody instanceof UploadCashRefundResponse) {
                        UploadCashRefundResponse refundCashResponse = (UploadCashRefundResponse) responseBody;
                        // As with payments, a reply without an auth block leaves the refund queued
                        // and counted as pending.
                        if (refundCashResponse.auth == null) {
                            continue;
                        }
                        FiscalDataProvider.getInstance(context).update(refund.deviceDateTime, refundCashResponse.auth.id, ReceiptType.refundCash);
                    }
                    int count = EmergencyPaymentProvider.getInstance(context).deletePayment(refund.id);
                    Logger.log("EmergencyPayment deleted " + count + " refund(s) with id " + refund.id);
                    response.errorSendCount--;
                }
            }
            responseBase = getResult(response);
        }
        return responseBase;
    }

    /**
     * Asks the server for the payment block status of a merchant and device, and returns the typed
     * reply through getResult, or the network result when offline.
     */
    public ResponseBase getPaymentBlockStatus(String merchantId, String deviceId, String hash) {
        APIResult result = Network.isNetworkAvailable(context);
        ResponseBase responseBase;
        if (!APIResult.network_is_available.equals(result)) {
            responseBase = new ResponseBase().Result(result);
        } else {
            PaymentBlockStatusResponse body = Connector.execute(context,
                    RequestHelper.PAYMENT_BLOCK_STATUS_URL(context),
                    new PaymentBlockStatusRequest(merchantId, deviceId, hash).toString(),
                    PaymentBlockStatusResponse.class);
            responseBase = getResult(body);
        }
        return responseBase;
    }

}
