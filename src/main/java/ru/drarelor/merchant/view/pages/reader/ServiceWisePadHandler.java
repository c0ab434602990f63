/*
 * Connects a WisePad card-reader service to the reader screen and to the billing backend.
 * handleMessage looks at which key the service's Bundle carries and responds by changing the
 * screen state, showing dialogs, or sending commands back through icrBase. Authorisation and
 * final-result messages call icrBase.execute with the numeric commands that sendToService handles:
 * 5 builds the authEmvData request, 1 the confirmAuthEmv request, and 2 the confirmCard request.
 * successResult then routes each backend response to the next step. The methods share state
 * through the activity's Intent extras: pin_ok, confirm, serialNumber and paymentId are written in
 * one place and read later in another.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.config.DeviceModel;
import ru.drarelor.lib.print.config.DeviceSettings;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.app.Def;
import ru.drarelor.merchant.app.DefaultValue;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.TransactionResult;
import ru.drarelor.merchant.business.domain.bill.AppCard;
import ru.drarelor.merchant.business.domain.bill.AuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.AuthMode;
import ru.drarelor.merchant.business.domain.bill.AuthTransaction;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.geo.Loc;
import ru.drarelor.merchant.geo.LocationUtils;
import ru.drarelor.merchant.utils.CardTypeConverter;
import ru.drarelor.merchant.utils.IntentExtras;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.InputAlert;
import ru.drarelor.merchant.view.components.dialogs.RBChooser;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class ServiceWisePadHandler extends Handler implements IServiceHandler {

    private final Activity activity;
    private final ICRBase icrBase;
    /**
     * Read once from the launching intent. Its entryPoint sets the API3 flag on every backend
     * request, and together with paymentType it decides whether the receipt screen opens.
     */
    private final Def def;

    public ServiceWisePadHandler(ICRBase icrBase, Activity activity) {
        this.icrBase = icrBase;
        this.activity = activity;
        Logger.log("ServiceWisePadHandler created");
        // The activity must be started with a parcelable "def" extra, because sendToService and
        // successResult dereference def without further checks.
        def = getIntent().getParcelableExtra("def");
        assert def != null;
    }


    @Override
    public boolean errorAccepted(ResponseBase response) {
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // The branches test keys in a fixed order and only the first matching key is handled. For
        // example, a bundle holding both "auth" and "pin_ok" goes to the auth branch, which then
        // reads pin_ok itself.
        Bundle data = msg.getData();
        Logger.log("handleMessage in ServiceWisePadHandler");
        if (data != null) {
            if (data.containsKey("need_restart")) {
                icrBase.sendMessageToService("need_restart", "need_restart");
            } else if (data.containsKey("no_device_detected") || data.containsKey("device_unplugged")) {
                icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
            } else if (data.containsKey("device_off")) {
                // Restarts the reader by stopping it before starting it again.
                icrBase.stop();
                Logger.log("start after device_off");
                icrBase.start();
            } else if (data.containsKey("init")) {
                Logger.log("start after init");
                icrBase.start();
            } else if (data.containsKey("device_plugged")) {
                // Asks the service for device information. The reply arrives under "device_info",
                // and that branch starts the card read.
                icrBase.showLoader(getString(R.string.please_wait));
                icrBase.sendMessageToService("device_info", "device_info");
            } else if (data.containsKey("connected")) {
                icrBase.sendMessageToService("device_info", "device_info");

            } else if (data.containsKey("device_info")) {
                // Saves the reported status under the WISEPAD model, then asks the service to read
                // a card and shows the connecting state.
                DeviceSettings.saveDeviceStatus(activity, DeviceModel.WISEPAD, data.getString("device_info"));
                icrBase.sendMessageToService("readCard", "readCard");
                icrBase.changeCurrentState(CardReaderActivityState.connectingToReader);
            } else if (data.containsKey("swipe_again")) {
                icrBase.sendMessageToService("readCard", "readCard");
                icrBase.changeCurrentState(CardReaderActivityState.connectingToReader);
            } else if (data.containsKey("wait_card")) {
                icrBase.changeCurrentState(CardReaderActivityState.readCard);
            } else if (data.containsKey("use_icc_card")) {
                icrBase.changeCurrentState(CardReaderActivityState.readCard);
                // Tells the user to use the chip. When OK is pressed, a new card read starts and
                // the screen returns to the connecting state.
                Alert.show(getString(R.string.attention), APIResult.plug_card_by_chip.getText(getActivity()), getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                icrBase.sendMessageToService("readCard", "readCard");
                                icrBase.changeCurrentState(CardReaderActivityState.connectingToReader);
                            }
                        }, getActivity());
            } else if (data.containsKey("read")) {
                icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));

            } else if (data.containsKey("enter_pin_keypad")) {

                icrBase.showLoader(getString(R.string.enter_pin_code));
            } else if (data.containsKey("enter_pin")) {
                // Collects the PIN in an app dialog. OK sends the typed value under "pin", and
                // cancel sends "cancel_pin" to the service.
                InputAlert.show(getString(R.string.attention),
                        getString(R.string.enter_pin_code),
                        getString(R.string.wrong_pin_code), getString(R.string.ok),
                        getString(R.string.cancel),
                        new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                icrBase.sendMessageToService("pin", msg.getData().getString("value"));
                            }
                        }, new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                icrBase.sendMessageToService("cancel_pin", "cancel_pin");
                            }
                        }, getActivity());
            } else if (data.containsKey("message")) {
                icrBase.showLoader(data.getString("message"));
            } else if (data.containsKey("device_info")) {
                DeviceSettings.saveDeviceStatus(activity, DeviceModel.WISEPAD, data.getString("device_info"));
            } else if (data.containsKey("auth")) {
                if (data.containsKey("pin_ok")) {
                    // Stored so that sendToService command 5 sends AuthMode.pin instead of
                    // AuthMode.sign.
                    getIntent().putExtra("pin_ok", true);
                }
                icrBase.changeCurrentState(CardReaderActivityState.auth);
                // Command 5 carries the auth payload to the authEmvData request in sendToService.
                icrBase.execute(5, data.getString("auth"));
            } else if (data.containsKey("confirm")) {
                // Kept so that the later final_success or final_error branch can pass it to
                // command 1.
                getIntent().putExtra("confirm", data.getString("confirm"));
            } else if (data.containsKey("uid")) {
                getIntent().putExtra("serialNumber", data.getString("uid"));
            } else if (data.containsKey("pan") && data.getString("pan").length() > 0) {
                // A fixed serial number is recorded for this path instead of a reader uid.
                getIntent().putExtra("serialNumber", "BBPOSEMVSwipe");
                getIntent().putExtra(Extras.track, data.getString(Extras.track));
                String pan = data.getString("pan");
                getIntent().putExtra(Extras.cardType, CardTypeConverter.getType(pan));
                icrBase.confirmCardNumber(CardTypeConverter.getType(pan), pan.substring(pan.length() - 4));
            } else if (data.containsKey("final_success")) {
                icrBase.execute(1, getIntent().getStringExtra("confirm"), TransactionResult.APPROVED);
            } else if (data.containsKey("final_error")) {
                // paymentId is set only in successResult after an AuthEMVResponse. Without it the
                // user sees an abort alert and the activity finishes with the aborted-by-card
                // code. With it, a DECLINED confirmation is sent to the backend.
                if (getIntent().getStringExtra(Extras.paymentId) == null) {
                    Alert.show(getString(R.string.attention), APIResult.transaction_aborted_by_card.getText(getActivity()), getString(R.string.ok),
                            new Handler() {

                                @Override
                                public void handleMessage(Message msg) {
                                    ViewLocator.finActivity(getActivity(), getIntent(), APIResult.transaction_aborted_by_card.code);
                                }
                            }, getActivity());
                } else {
                    icrBase.execute(1, getIntent().getStringExtra("confirm"), TransactionResult.DECLINED);
                }
            } else if (data.containsKey("error")) {
                BBPosWisePadErrorProcessor.check(icrBase, getActivity(), data.getString("error"), data.getString("messageError"));
            } else if (data.containsKey("selectApp")) {
                // The service sends application names as one comma-separated string. Each name is
                // paired with its position, so "A,B" gives (A,0) and (B,1), and the chosen index
                // is sent back as selectAppResponse.
                String[] appList = data.getString("selectApp").split(",");
                ArrayList<AppCard> appCard = new ArrayList<AppCard>();
                for (int i = 0; i < appList.length; i++) {
                    appCard.add(new AppCard(appList[i], i));
                }
                if (appList.length > 0) {
                    RBChooser.show(getActivity(), appCard, getString(R.string.reader_select_card_app), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    int index = msg.getData().getInt("index");
                                    Logger.log("selected " + index);
                                    icrBase.sendMessageToService("selectAppResponse", index);
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // Cancelling the application choice returns to the new-payment
                                    // screen.
                                    ViewLocator.goToMakeNewPayment(getActivity());
                                }
                            }, getString(R.string.continue_cap), getString(R.string.cancel_transaction), false
                    );
                } else {
                    Logger.log("appList is Empty");
                }
            } else if (data.containsKey("battery_level")) {
                // The level is saved to settings every time it is reported.
                int batteryLevel = data.getInt("battery_level");
                new Settings(getActivity()).setBatteryLevel(batteryLevel);
                // Warns only below 15: a level of 14 shows the low-battery text followed by "14%",
                // while 15 shows nothing.
                if (batteryLevel < 15) {
                    Notify.showLong(getActivity(), getString(R.string.battery_level_low) + " " + batteryLevel + "%");
                }
            }
        }
    }

    /**
     * Small helpers that delegate to the activity given in the constructor, so resources and the
     * intent always come from that one activity.
     */
    String getString(int resId) {
        return activity.getString(resId);
    }

    Intent getIntent() {
        return activity.getIntent();
    }

    Activity getActivity() {
        return activity;
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        // params[0] must be an Integer command, and params[1] the payload String. For command 1,
        // params[2] must be a TransactionResult. Any other command leaves the result null.
        int command = (int) params[0];
        Logger.log("sendToService command " + command);
        ResponseBase responseBase = null;
        Settings settings = icrBase.getSettings();
        // The reader type is looked up by its enum name from settings. Its name and value are sent
        // with every request.
        ReaderType readerType = ReaderType.valueOf(settings.getReaderType());

        switch (command) {
            case 5:
                // The current location supplies the lat and lon fields of the auth request.
                Loc location = LocationUtils.getCurrentLocation(getActivity().getApplicationContext());
                // Amount defaults to 0 and the VAT rate defaults to DefaultValue's rate when the
                // extras are missing. The auth mode follows the pin_ok extra, and the final flag
                // is true only for the API3 entry point.
                responseBase = new BillService(getActivity().getApplicationContext()).authEmvData(settings.getDeviceId(), HashStore.getHash(getActivity()), (String) params[1],
                        readerType.name(), getIntent().getStringExtra("aesKeyVersion"), getIntent().getStringExtra("rsaKeyVersion"),
                        getIntent().getDoubleExtra("amount", 0), IntentExtras.getDescription(getActivity().getApplicationContext(), (getIntent())), location.lat, location.lon, readerType.value(),
                        getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())), (getIntent().getBooleanExtra("pin_ok", false)? AuthMode.pin: AuthMode.sign), this.def.entryPoint == EntryPoint.API3);
                break;
            case 1:
                // Uses the paymentId saved from the earlier AuthEMVResponse, together with the
                // result chosen by handleMessage (APPROVED or DECLINED).
                responseBase = new BillService(getActivity().getApplicationContext()).confirmAuthEmv(settings.getDeviceId(), HashStore.getHash(getActivity()), (String) params[1],
                        getIntent().getStringExtra(Extras.paymentId), readerType.name(), getIntent().getStringExtra("aesKeyVersion"), getIntent().getStringExtra("rsaKeyVersion"),
                        readerType.value(), (TransactionResult) params[2], this.def.entryPoint == EntryPoint.API3);
                break;
            case 2:
                // Unlike commands 5 and 1, this request reads the "aesMsKeyVersion" extra and has
                // no RSA key version.
                responseBase = new BillService(getActivity().getApplicationContext()).confirmCard(settings.getDeviceId(), HashStore.getHash(getActivity()), (String) params[1],
                        readerType.value(), readerType.name(), getIntent().getStringExtra("aesMsKeyVersion"), this.def.entryPoint == EntryPoint.API3);
                break;
        }

        return responseBase;
    }

    @Override
    public void successResult(ResponseBase response) {
        // A confirmed card moves the screen to the confirm state and shows the card type and last
        // four digits returned by the backend.
        if (response instanceof ConfirmCardResponse) {
            icrBase.changeCurrentState(CardReaderActivityState.confirm);
            icrBase.confirmCardNumber(((ConfirmCardResponse) response).card.cardType, ((ConfirmCardResponse) response).card.lastFourDigits);
        } else if (response instanceof AuthEMVResponse) {
            Logger.log("got AuthEMVResponse");
            // Saves the payment id, auth code and time in the intent for later steps, then passes
            // the backend's EMV data back to the reader service.
            getIntent().putExtra(Extras.paymentId, ((AuthEMVResponse) response).authEmv.id);
            getIntent().putExtra(Extras.authCode, ((AuthEMVResponse) response).authEmv.authCode);
            getIntent().putExtra(Extras.dateTime, ((AuthEMVResponse) response).dateTime);
            icrBase.sendMessageToService("authEmvResponse", ((AuthEMVResponse) response).authEmv.emv);
        } else if (response instanceof ConfirmAuthEMVResponse) {
            Logger.log("got ConfirmAuthEMVResponse");
            ConfirmAuthEMVResponse confirmAuthEMVResponse = (ConfirmAuthEMVResponse) response;
            // authEmv is compared with the AuthTransaction values. Sign opens the signature
            // screen, receipt opens the receipt or notify screen, and any other value shows the
            // abort alert.
            if (confirmAuthEMVResponse.authEmv == AuthTransaction.sign.value()) {
                ViewLocator.goToSign(getActivity());
            } else if (confirmAuthEMVResponse.authEmv == AuthTransaction.receipt.value()) {
                Logger.log("confirm response receipt. startReceipt is " + getIntent().getBooleanExtra("startReceipt", false)+". api3 is "+
                        (def.entryPoint == EntryPoint.API3 && def.paymentType == PaymentType.card));
                // The receipt screen opens when the startReceipt extra is true or for an API3 card
                // payment; otherwise the notify screen opens.
                if (getIntent().getBooleanExtra("startReceipt", false) || (def.entryPoint == EntryPoint.API3 && def.paymentType == PaymentType.card)) {
                    ViewLocator.goToPrintOrSendReceipt(getActivity(), true, DefaultValue.doPrinting(getActivity(), icrBase.getDef()), ReceiptType.card, null, true, true);
                } else {
                    ViewLocator.goToNotify(getActivity());
                }
            } else {
                Alert.show(getString(R.string.attention), APIResult.transaction_aborted_by_card.getText(getActivity()), getString(R.string.ok),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // After the user presses OK, the activity finishes with the
                                // aborted-by-card result.
                                icrBase.finishActivity(APIResult.transaction_aborted_by_card);
                            }
                        }, getActivity());
            }
        }
    }
}
