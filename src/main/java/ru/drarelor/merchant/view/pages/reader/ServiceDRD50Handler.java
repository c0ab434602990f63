/*
 * Relays a DRD50 card payment or refund between the reader service and the server. handleMessage
 * reads the service's Bundle and saves the reader's values (serial number, key versions, track) as
 * extras on the activity's intent. It then calls icrBase.execute with a command number.
 * sendToService maps that number to a BillService or PaymentService call built from those extras.
 * successResult turns each response type into the next reader message, screen state or page.
 * Because the intent extras are the shared state, a later command depends on the messages that
 * came before it: for example, command 0 reads the key versions saved by an earlier message.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.Def;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.AppListResponse;
import ru.drarelor.merchant.business.domain.bill.AuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.AuthMode;
import ru.drarelor.merchant.business.domain.bill.AuthTransaction;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardResponse;
import ru.drarelor.merchant.business.domain.bill.EmvInitResponse;
import ru.drarelor.merchant.business.domain.bill.RefundEmvResponse;
import ru.drarelor.merchant.business.domain.bill.SelectAppResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.geo.Loc;
import ru.drarelor.merchant.geo.LocationUtils;
import ru.drarelor.merchant.utils.IntentExtras;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.RBChooser;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Handler for the DRD50 reader service: turns its messages into numbered commands and server
 * results back into reader commands.
 */
public class ServiceDRD50Handler extends Handler implements IServiceHandler {
    private final ICRBase icrBase;
    private final Activity activity;
    private final Def def;

    public ServiceDRD50Handler(ICRBase icrBase, Activity activity) {
        this.icrBase = icrBase;
        this.activity = activity;
        Logger.log("ServiceDRD50Handler created");
        // The activity must be started with a parcelable "def" extra; its entryPoint sets the last
        // flag (API3 or not) of all seven server calls in sendToService.
        def = activity.getIntent().getParcelableExtra("def");
        assert def != null;
    }

    /**
     * Returns false for every response, so this handler accepts no server error.
     */
    @Override
    public boolean errorAccepted(ResponseBase responseBase) {
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            // Only the first matching key is handled, in this order. A bundle holding both
            // aesKeyVersion and rsaKeyVersion therefore goes to server init (command 0), not to
            // the aesKeyVersion-only branch further down.
            if (data.containsKey("config_setup")) {
                Notify.show(getActivity(), "config_setup");
            } else if (data.containsKey("aesKeyVersion") && data.containsKey("rsaKeyVersion")) {
                // These extras are saved before execute because sendToService reads them from the
                // intent, not from the message.
                getIntent().putExtra("serialNumber", data.getString("serialNumber"));
                getIntent().putExtra("aesKeyVersion", data.getString("aesKeyVersion"));
                getIntent().putExtra("rsaKeyVersion", data.getString("rsaKeyVersion"));
                icrBase.showLoader(activity.getString(R.string.connecting_to_server));
                icrBase.execute(0);
            } else if (data.containsKey(Extras.track)) {
                getIntent().putExtra(Extras.track, data.getString(Extras.track));
                getIntent().putExtra("aesMsKeyVersion", data.getString("aesMsKeyVersion"));
                getIntent().putExtra("serialNumber", data.getString("serialNumber"));
                getIntent().putExtra("isStopped", true);
                icrBase.changeCurrentState(CardReaderActivityState.inProcess);
                icrBase.execute(2, data.getString(Extras.track));
            } else if (data.containsKey("aesKeyVersion")) {
                getIntent().putExtra(Extras.track, data.getString(Extras.track));
                getIntent().putExtra("aesKeyVersion", data.getString("aesKeyVersion"));
                getIntent().putExtra("rsaKeyVersion", data.getString("rsaKeyVersion"));
                getIntent().putExtra("serialNumber", data.getString("serialNumber"));
                ViewLocator.goToAuth(getActivity());
            } else if (data.containsKey("card_not_found")) {
                icrBase.changeCurrentState(CardReaderActivityState.plugCard);
            } else if (data.containsKey("aborted")) {
                icrBase.changeCurrentState(CardReaderActivityState.aborted);
            } else if (data.containsKey("timeout")) {
                icrBase.restart();
            } else if (data.containsKey("errorRead")) {
                // The error statistic is sent before the state changes to errorRead.
                icrBase.sendCardReadersErrorStatistic();
                icrBase.changeCurrentState(CardReaderActivityState.errorRead);
            } else if (data.containsKey("response")) {
                // "response" and "responseAppList" are handled the same way: the reader's string
                // goes to the server as command 3 to fetch the card's application list.
                icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));
                icrBase.execute(3, data.getString("response"));
            } else if (data.containsKey("responseAppList")) {
                icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));
                icrBase.execute(3, data.getString("responseAppList"));
            } else if (data.containsKey("responseSelectApp")) {
                // Both refund and sale move to auth. A refund sends the reader data as command 6
                // under a refund loader; a sale sends it as command 5 for authorisation.
                icrBase.changeCurrentState(CardReaderActivityState.auth);
                if (icrBase.isRefund()) {
                    icrBase.showLoader(getString(R.string.refund_please_wait));
                    icrBase.execute(6, data.getString("responseSelectApp"));
                } else {
                    icrBase.execute(5, data.getString("responseSelectApp"));
                }
            } else if (data.containsKey(Extras.confirmRefund)) {
                // Printing settings choose between the receipt page and a success alert. The
                // receipt type follows the paymentType extra: cash gives refundCash, and any other
                // or missing value gives refundCard.
                if (DefaultValue.doPrinting(getActivity(), icrBase.getDef())) {
                    PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);
                    ReceiptType type = PaymentType.cash.equals(paymentType) ? ReceiptType.refundCash : ReceiptType.refundCard;
                    ViewLocator.goToPrintOrSendReceipt(getActivity(), true, DefaultValue.doPrinting(getActivity(), icrBase.getDef()), type, null,
                            true, true);
                } else {
                    // Without printing, the activity finishes with success only after the user
                    // presses OK.
                    Alert.show(getString(R.string.attention), getString(R.string.refund_success), getString(R.string.ok), new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            icrBase.finishActivity(APIResult.success);
                        }
                    }, getActivity());
                }

            } else if (data.containsKey("confirm")) {
                // The reader's confirmation data becomes command 1, which confirms the EMV
                // authorisation using the paymentId saved from the AuthEMVResponse.
                icrBase.execute(1, data.getString("confirm"), true);
            } else if (data.containsKey("errorConfirm")) {
                icrBase.errorAfterAuth();
            } else if (data.containsKey("battery_level")) {
                // The level is saved on every report. The warning shows only below 15: a level of
                // 14 shows the low-battery notice ending in "14%", while 15 shows nothing.
                int batteryLevel = data.getInt("battery_level");
                new Settings(getActivity()).setBatteryLevel(batteryLevel);
                if (batteryLevel < 15) {
                    Notify.showLong(getActivity(), getString(R.string.battery_level_low) + " " + batteryLevel + "%");
                }
            }
        }
    }


    String getString(int id) {
        return activity.getString(id);
    }

    /**
     * The activity's intent is shared by handleMessage, sendToService and successResult; its
     * extras carry values from one step to the next.
     */
    Intent getIntent() {
        return activity.getIntent();
    }

    Activity getActivity() {
        return activity;
    }

    /**
     * Runs the server call for the command number in args[0], with args[1] as its payload. Each
     * case builds a new service on the application context and passes the device id, the HashStore
     * hash and reader extras saved earlier. An unlisted number returns null.
     */
    @Override
    public ResponseBase sendToService(Object... args) {
        // The cast unboxes args[0], so a missing first argument or one that is not an Integer
        // throws here.
        int command = (int) args[0];
        Logger.log("sendToService command " + command);
        Settings settings = icrBase.getSettings();
        switch (command) {
            case 0:
                // Starts EMV on the server with the amount extra (0 if absent), the description,
                // and the serial number and key versions saved from the reader.
                return new BillService(getActivity().getApplicationContext()).emvInit(settings.getDeviceId(),
                        HashStore.getHash(getActivity()), getIntent().getDoubleExtra("amount", 0D),
                        IntentExtras.getDescription(getActivity().getApplicationContext(), getIntent()),
                        getIntent().getStringExtra("serialNumber"),
                        getIntent().getStringExtra("aesKeyVersion"),
                        getIntent().getStringExtra("rsaKeyVersion"),
                        def.entryPoint == EntryPoint.API3);
            case 1:
                // Reads the paymentId extra, which successResult stores when an AuthEMVResponse
                // arrives, and the reader type from settings.
                return new BillService(getActivity().getApplicationContext()).confirmAuthEmv(settings.getDeviceId(), HashStore.getHash(getActivity()),
                        (String) args[1], getIntent().getStringExtra(Extras.paymentId),
                        getIntent().getStringExtra("serialNumber"),
                        getIntent().getStringExtra("aesKeyVersion"),
                        getIntent().getStringExtra("rsaKeyVersion"),
                        settings.getReaderType(), def.entryPoint == EntryPoint.API3);
            case 2:
                // The stripe card check uses aesMsKeyVersion instead of the aes/rsa key pair used
                // by the chip commands.
                return new BillService(getActivity().getApplicationContext()).confirmCard(settings.getDeviceId(), HashStore.getHash(getActivity()),
                        (String) args[1], settings.getReaderType(),
                        getIntent().getStringExtra("serialNumber"),
                        getIntent().getStringExtra("aesMsKeyVersion"),
                        def.entryPoint == EntryPoint.API3);
            case 3:
                // Sends the chip data string from the reader to get the card's application list.
                return new BillService(getActivity().getApplicationContext()).appList(settings.getDeviceId(),
                        HashStore.getHash(getActivity()), (String) args[1],
                        getIntent().getStringExtra("serialNumber"),
                        getIntent().getStringExtra("aesKeyVersion"),
                        getIntent().getStringExtra("rsaKeyVersion"),
                        def.entryPoint == EntryPoint.API3);
            case 4:
                // Here args[1] is the int position chosen in RBChooser, not a string, so a string
                // payload would fail the cast.
                return new BillService(getActivity().getApplicationContext()).selectApp(settings.getDeviceId(),
                        HashStore.getHash(getActivity()), (int) args[1],
                        getIntent().getStringExtra("serialNumber"),
                        getIntent().getStringExtra("aesKeyVersion"),
                        getIntent().getStringExtra("rsaKeyVersion"),
                        def.entryPoint == EntryPoint.API3);
            case 5:
                // Authorises a sale with the current location, the reader type fixed to DRD50, and
                // the vat extra (defaulting to DefaultValue's rate). The mode is PIN when pin_ok
                // is true and signature otherwise, including when the extra is absent.
                Loc currentLocation = LocationUtils.getCurrentLocation(getActivity().getApplicationContext());
                return new BillService(getActivity().getApplicationContext())
                        .authEmvData(settings.getDeviceId(), HashStore.getHash(getActivity()), (String) args[1],
                                getIntent().getStringExtra("serialNumber"),
                                getIntent().getStringExtra("aesKeyVersion"),
                                getIntent().getStringExtra("rsaKeyVersion"),
                                getIntent().getDoubleExtra("amount", 0D),
                                IntentExtras.getDescription(getActivity().getApplicationContext(), getIntent()),
                                currentLocation.lat, currentLocation.lon,
                                ReaderType.Datex_drd50.value(),
                                getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())),
                                getIntent().getBooleanExtra("pin_ok", false) ? AuthMode.pin : AuthMode.sign,
                                def.entryPoint == EntryPoint.API3);
            case 6:
                // The paymentId extra here names the payment being refunded; the reader's EMV data
                // travels as args[1].
                return new PaymentService(getActivity().getApplicationContext())
                        .refundWithCardEmv(getIntent().getStringExtra(Extras.paymentId),
                                settings.getDeviceId(), HashStore.getHash(getActivity()),
                                getIntent().getDoubleExtra("amount", 0D),
                                IntentExtras.getDescription(getActivity().getApplicationContext(),
                                        getIntent()),
                                (String) args[1], getIntent().getStringExtra("serialNumber"),
                                getIntent().getStringExtra("aesKeyVersion"),
                                getIntent().getStringExtra("rsaKeyVersion"),
                                ReaderType.Datex_drd50.value(), def.entryPoint == EntryPoint.API3);

        }
        return null;
    }

    @Override
    public void successResult(ResponseBase responseBase) {
        // Stripe path: after the server confirms the card, the screen shows its type and last four
        // digits for the user to confirm.
        if (responseBase instanceof ConfirmCardResponse) {
            icrBase.changeCurrentState(CardReaderActivityState.confirm);
            icrBase.confirmCardNumber(((ConfirmCardResponse) responseBase).card.cardType,
                    (((ConfirmCardResponse) responseBase).card.lastFourDigits));
        } else if (responseBase instanceof EmvInitResponse) {
            icrBase.changeCurrentState(CardReaderActivityState.inProcess);
            icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));
            Logger.log("got EmvInitResponse");
            // The server's EMV init command goes to the reader service under the key "command".
            icrBase.sendMessageToService("command", ((EmvInitResponse) responseBase).command);
        } else if (responseBase instanceof AuthEMVResponse) {
            Logger.log("got AuthEMVResponse");
            // Id, auth code and time are saved as extras for command 1 and the later receipt or
            // signature pages. The EMV data then goes back to the reader.
            getIntent().putExtra(Extras.paymentId, ((AuthEMVResponse) responseBase).authEmv.id);
            getIntent().putExtra(Extras.authCode, ((AuthEMVResponse) responseBase).authEmv.authCode);
            getIntent().putExtra(Extras.dateTime, ((AuthEMVResponse) responseBase).dateTime);
            icrBase.sendMessageToService("authEmvResponse", ((AuthEMVResponse) responseBase).authEmv.emv);
        } else if (responseBase instanceof AppListResponse) {
            Logger.log("got AppListResponse");
            AppListResponse appListResponse = (AppListResponse) responseBase;
            // A non-empty list lets the user pick a card application: the chosen position goes to
            // command 4, and cancel leaves for a new payment. A null or empty list means the
            // server already sent a command, which goes straight to authorisation (5) or refund
            // (6), as in the responseSelectApp branch of handleMessage.
            if (appListResponse.appCard != null && appListResponse.appCard.size() > 0) {
                RBChooser.show(getActivity(), appListResponse.appCard, getString(R.string.reader_select_card_app), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // getInt gives 0 if the chooser did not put an "index" into the message.
                        int index = msg.getData().getInt("index");
                        Logger.log("selected " + index);
                        icrBase.execute(4, index);
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ViewLocator.goToMakeNewPayment(getActivity());
                    }
                }, getString(R.string.continue_cap), getString(R.string.cancel_transaction), false);
            } else {
                icrBase.changeCurrentState(CardReaderActivityState.auth);

                if (icrBase.isRefund()) {
                    icrBase.showLoader(getString(R.string.refund_please_wait));
                    icrBase.execute(6, appListResponse.command);
                } else {
                    icrBase.execute(5, appListResponse.command);
                }
            }
        } else if (responseBase instanceof SelectAppResponse) {
            Logger.log("got SelectAppResponse");
            // The command for the selected application is passed back to the reader service under
            // "selectApp".
            icrBase.sendMessageToService("selectApp", ((SelectAppResponse) responseBase).command);
        } else if (responseBase instanceof ConfirmAuthEMVResponse) {
            Logger.log("got ConfirmAuthEMVResponse");
            ConfirmAuthEMVResponse confirmAuthEMVResponse = (ConfirmAuthEMVResponse) responseBase;
            // authEmv is compared with the numeric values of AuthTransaction. sign opens the
            // signature page, and receipt opens the card receipt. Any other value shows an abort
            // alert; after OK, the activity ends with transaction_aborted_by_card.
            if (confirmAuthEMVResponse.authEmv == AuthTransaction.sign.value()) {
                ViewLocator.goToSign(getActivity());
            } else if (confirmAuthEMVResponse.authEmv == AuthTransaction.receipt.value()) {
                ViewLocator.goToPrintOrSendReceipt(getActivity(), true, DefaultValue.doPrinting(getActivity(), icrBase.getDef()), ReceiptType.card, null,
                        true, true);
            } else {
                Alert.show(getString(R.string.attention),
                        APIResult.transaction_aborted_by_card.getText(getActivity()),
                        getString(R.string.ok), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                icrBase.finishActivity(APIResult.transaction_aborted_by_card);
                            }
                        }, getActivity());
            }
        } else if (responseBase instanceof RefundEmvResponse) {
            // The refund's EMV data from the server goes back to the reader under
            // "refundEmvResponse". Response types not listed above are ignored.
            icrBase.sendMessageToService("refundEmvResponse", ((RefundEmvResponse) responseBase).refundModel.emvData);
        }
    }
}
