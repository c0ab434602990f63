/*
 * Drives one card-reader payment session by turning Bundle messages from the reader service into
 * screen states, dialogs and replies back to the service. Data from the reader is kept on the host
 * activity's Intent as extras, or sent on as numbered commands through icrBase.execute; the
 * numbers used there (1, 5, 7) match the cases in sendToService, which makes the BillService and
 * ReaderService calls. Their replies come back through successResult, which picks the next step by
 * response type, while errorAccepted decides which failed responses it handles itself. The Intent
 * is the state shared across calls: "confirm" and the payment id must be stored before a
 * final_success or final_error message arrives, or command 1 is sent with nulls.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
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
import ru.drarelor.merchant.business.domain.reader.GetConfigResponse;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.reader.SaveConfigResponse;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.business.services.ReaderService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.notify.Notify;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.geo.Loc;
import ru.drarelor.merchant.geo.LocationUtils;
import ru.drarelor.merchant.utils.CardTypeConverter;
import ru.drarelor.merchant.utils.IntentExtras;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.InputAlert;
import ru.drarelor.merchant.view.components.dialogs.RBChooser;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Bridges the reader service and the payment screen: handleMessage receives the service's
 * messages, while sendToService, successResult and errorAccepted are the IServiceHandler side that
 * runs and answers the numbered commands.
 */
public class ServiceEmvSwipe2Handler extends Handler implements IServiceHandler {
    
    /**
     * Host of the reader screen; every state change, loader, message to the service and numbered
     * command in this handler goes through it.
     */
    private final ICRBase icrBase;
    private final Activity activity;
    private final Def def;
    /**
     * Swipe error count carried between "error" messages; BBPosEmvSwipe2ErrorProcessor.check gets
     * the current value and its return replaces it, starting from zero for each handler instance.
     */
    private int swipeErrorCount = 0;
    
    public ServiceEmvSwipe2Handler(ICRBase icrBase, Activity activity) {
        this.icrBase = icrBase;
        this.activity = activity;
        Logger.log("ServiceEmvSwipeHandler created");
        // The "def" extra is needed later, because sendToService reads def.entryPoint for commands
        // 1, 2 and 5 to set the API3 flag.
        def = getIntent().getParcelableExtra("def");
        assert def != null;
    }
    
    @Override
    public boolean errorAccepted(ResponseBase responseBase) {
        
        // A failed config download is handled by telling the service to auto-configure with an
        // empty configuration, and true marks the error as handled; any other failed response
        // returns false.
        if (responseBase instanceof GetConfigResponse) {
            this.icrBase.sendMessageToService("auto_config", "");
            return true;
        }
        return false;
    }
    
    @Override
    public void handleMessage(Message msg) {
        
        Bundle b = msg.getData();
        Logger.log("handleMessage in ServiceEmvSwipeHandler");
        // only the keys are logged, the values may carry card data
        Logger.log(b == null ? "null" : "keys " + b.keySet());
        // Keys are tested in a fixed order and only the first match runs, so a bundle carrying
        // several keys is handled by the earliest branch alone.
        if (b != null) {
            
            if (b.containsKey("notify")) {
                Notify.show(getActivity(), b.getString("notify"));
            }
            else if (b.containsKey("auto_config_setup")) {
                // The state is switched to readCard before the read request is sent, so the screen
                // already shows card reading when the service starts.
                icrBase.changeCurrentState(CardReaderActivityState.readCard);
                icrBase.sendMessageToService("readCard", "readCard");
                Logger.log("send readCard from auto_config_setup");
            }
            else if (b.containsKey("read")) {
                icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));
            }
            
            else if (b.containsKey("auto_config_success")) {
                autoConfigSuccess();
            }
            else if (b.containsKey("auto_config_save")) {
                // A non-null configuration goes out as command 7, which sendToService turns into a
                // ReaderService.saveConfig call; its SaveConfigResponse later runs
                // autoConfigSuccess.
                if (b.getString("auto_config_save") != null) {
                    this.icrBase.execute(7, b.getString("auto_config_save"));
                    
                }
            }
            else if (b.containsKey("no_device_detected")) {
                icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
                
            }
            else if (b.containsKey("device_unplugged")) {
                icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
            }
            else if (b.containsKey("device_off")) {
                Logger.log("sendMessageToService start after device_off");
                // Stop comes before start so the reader session is restarted from scratch after
                // the device reports it is off.
                this.icrBase.stop();
                this.icrBase.start();
            }
            
            else if (b.containsKey("auto_config_progress")) {
                // The three strings are joined with no separator, so any spacing must come from
                // the resources or the progress value itself.
                icrBase.showLoader(
                        getString(R.string.please_wait) + getString(R.string.auto_config) + b.getString("auto_config_progress"));
            }
            else if (b.containsKey("device_plugged")) {
                // On plug-in the stored auto-config string is sent to the service; if reading it
                // or sending it throws, the user is asked to open reader configuration, and the
                // cancel handler does nothing.
                try {
                    String autoConfig = new Settings(getActivity()).getAutoConfig();
                    this.icrBase.sendMessageToService("auto_config", autoConfig);
                    
                }
                catch (Exception ex) {
                    Logger.log(ex);
                    ConfirmAlert.show(getActivity().getString(R.string.attention),
                            getActivity().getString(R.string.confirm_configuration), getActivity().getString(R.string.continue_cap),
                            getActivity().getString(R.string.cancel), new Handler() {
                                
                                @Override
                                public void handleMessage(Message msg) {
                                    
                                    ViewLocator.goToConfigReader(getActivity(), true);
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    
                                }
                            }, getActivity());
                }
            }
            else if (b.containsKey("use_icc_card"))
            {
                // The screen returns to readCard, but the reader is only started again after the
                // user presses OK on the chip-card alert.
                icrBase.changeCurrentState(CardReaderActivityState.readCard);
                Logger.log("send readCard from use_icc_card");
                Alert.show(getString(R.string.attention),
                        APIResult.plug_card_by_chip.getText(getActivity()),
                        getString(R.string.ok), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                ServiceEmvSwipe2Handler.this.icrBase.start();
                            }
                        }, getActivity());
            }
            else if (b.containsKey("enter_pin"))
            {
                // The entered PIN comes back in the "value" field of the OK message and goes to
                // the service under "pin"; cancel sends "cancel_pin" instead.
                InputAlert.show(getString(R.string.attention),
                        getString(R.string.enter_pin_code),
                        getString(R.string.wrong_pin_code),
                        getString(R.string.ok),
                        getString(R.string.cancel), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                ServiceEmvSwipe2Handler.this.icrBase.sendMessageToService(
                                        "pin", msg.getData().getString("value"));
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                ServiceEmvSwipe2Handler.this.icrBase.sendMessageToService(
                                        "cancel_pin", "cancel_pin");
                            }
                        }, getActivity());
            }
            
            else if (b.containsKey("auth")) {
                // Command 5 carries the reader's auth data to sendToService, where it becomes a
                // BillService.authEmvData request.
                icrBase.changeCurrentState(CardReaderActivityState.auth);
                icrBase.execute(5, b.getString("auth"));
                
            }
            else if (b.containsKey("confirm")) {
                // Kept on the Intent because final_success and final_error read it back later as
                // the argument for command 1.
                getIntent().putExtra("confirm", b.getString("confirm"));
            }
            else if (b.containsKey("uid")) {
                getIntent().putExtra("serialNumber", b.getString("uid"));
            }
            else if (b.containsKey("swipe_again")) {
                icrBase.changeCurrentState(CardReaderActivityState.readCard);
                Logger.log("send readCard from swipe_again");
            }
            else if (b.containsKey("pan") && b.getString("pan").length() > 0) {
                getIntent().putExtra("serialNumber", "BBPOSEMVSwipe");
                getIntent().putExtra(Extras.track, b.getString(Extras.track));
                String pan = b.getString("pan");
                getIntent().putExtra(Extras.cardType, CardTypeConverter.getType(pan));
                icrBase.confirmCardNumber(CardTypeConverter.getType(pan), pan.substring(pan.length() - 4));
            }
            else if (b.containsKey("final_success")) {
                // Command 1 with APPROVED sends the stored "confirm" data to
                // BillService.confirmAuthEmv.
                icrBase.execute(1, getIntent().getStringExtra("confirm"), TransactionResult.APPROVED);
                
            }
            else if (b.containsKey("final_error")) {
                // The payment id is only set when an AuthEMVResponse arrives, so without it
                // nothing was authorised and the screen is closed with the aborted-by-card code;
                // with it the payment is reported as DECLINED through command 1.
                if (this.getIntent().getStringExtra(Extras.paymentId) == null) {
                    Alert.show(getString(R.string.attention),
                            APIResult.transaction_aborted_by_card.getText(getActivity()),
                            getString(R.string.ok), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    ViewLocator.finActivity(getActivity(), getIntent(),
                                            APIResult.transaction_aborted_by_card.code);
                                }
                            }, getActivity());
                }
                else {
                    icrBase.execute(1, getIntent().getStringExtra("confirm"), TransactionResult.DECLINED);
                }
                
            }
            else if (b.containsKey("error"))
            {
                swipeErrorCount = BBPosEmvSwipe2ErrorProcessor.check(this.icrBase, this.getActivity(), b.getString("error"),
                        b.getString("errorMessage"), swipeErrorCount);
                
            }
            else if (b.containsKey("selectApp")) {
                // The list arrives comma separated and each entry gets its position as index, e.g.
                // "A,B" gives ("A", 0) and ("B", 1); the chosen index is what goes back as
                // "selectAppResponse".
                String[] appList = b.getString("selectApp").split(",");
                ArrayList<AppCard> appCard = new ArrayList<AppCard>();
                for (int i = 0; i < appList.length; i++)
                    appCard.add(new AppCard(appList[i], i));
                
                if (appList.length > 0) {
                    RBChooser.show(getActivity(), appCard, getString(R.string.reader_select_card_app),
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Bundle b = msg.getData();
                                    int index = b.getInt("index");
                                    Logger.log("selected " + index);
                                    ServiceEmvSwipe2Handler.this.icrBase.sendMessageToService("selectAppResponse", index);
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // Cancelling the application choice leaves the payment and
                                    // opens the new payment screen.
                                    ViewLocator.goToMakeNewPayment(getActivity());
                                }
                            }, getString(R.string.continue_cap), getString(R.string.cancel_transaction), false);
                }
                else {
                    Logger.log("appList is Empty");
                }
            }
            
            else if (b.containsKey("battery_level")) {
                // The level is always saved; below 2 a critical warning is shown, from 2 to 14 a
                // low warning with the percent, e.g. 10 gives "… 10%", and 15 or more shows
                // nothing.
                int batteryLevel = b.getInt("battery_level");
                new Settings(getActivity()).setBatteryLevel(batteryLevel);
                if (batteryLevel < 2) {
                    Notify.showLong(getActivity(),
                            getString(R.string.battery_critically_low));
                }
                else if (batteryLevel < 15) {
                    Notify.showLong(getActivity(),
                            getString(R.string.battery_level_low) + " " + batteryLevel + "%");
                }
            }
        }
    }
    
    String getString(int res) {
        return this.activity.getString(res);
    }
    
    /**
     * The activity's Intent is used as the store for payment data that passes between messages,
     * commands and responses.
     */
    Intent getIntent() {
        return this.activity.getIntent();
    }
    
    Activity getActivity() {
        return this.activity;
    }
    
    @Override
    public ResponseBase sendToService(Object... args) {
        
        // args[0] must be an Integer command. Commands 1, 2, 5 and 7 also need a String in
        // args[1], and command 1 needs a TransactionResult in args[2]. An unknown command returns
        // null.
        int cmd = (Integer) args[0];
        Logger.log("sendToService command " + cmd);
        Settings settings = icrBase.getSettings();
        ResponseBase responseBase = null;
        // The reader type is resolved before the switch, so a stored name that is not a ReaderType
        // constant makes valueOf throw IllegalArgumentException even for an unknown command.
        ReaderType readerType = ReaderType.valueOf(settings.getReaderType());
        
        switch (cmd) {
            case 5: {
                // The current location is sent as latitude and longitude with the authorisation
                // request.
                Loc loc = LocationUtils.getCurrentLocation(getActivity().getApplicationContext());
                
                // Amount defaults to 0 and VAT to the app's default rate when the extras are
                // missing; the mode is pin only when "pin_ok" is true, otherwise sign.
                responseBase = new BillService(getActivity().getApplicationContext()).authEmvData(settings.getDeviceId(),
                        HashStore.getHash(getActivity()), (String) args[1],
                        readerType.name(), getIntent().getStringExtra("aesKeyVersion"),
                        getIntent().getStringExtra("rsaKeyVersion"), getIntent().getDoubleExtra("amount", 0),
                        IntentExtras.getDescription(getActivity().getApplicationContext(), getIntent()),
                        loc.lat, loc.lon, readerType.value(), getIntent().getIntExtra("vat",
                                DefaultValue.getValueAddedTaxRate(getActivity())),
                        getIntent().getBooleanExtra("pin_ok", false) ? AuthMode.pin : AuthMode.sign,
                        def.entryPoint == EntryPoint.API3);
                break;
            }
            case 2:
                // Card confirmation uses the "aesMsKeyVersion" extra, unlike commands 5 and 1,
                // which send both "aesKeyVersion" and "rsaKeyVersion".
                responseBase = new BillService(getActivity().getApplicationContext()).confirmCard(settings.getDeviceId(),
                        HashStore.getHash(getActivity()), (String) args[1], readerType.value(),
                        readerType.name(), getIntent().getStringExtra("aesMsKeyVersion"),
                        def.entryPoint == EntryPoint.API3);
                break;
            case 1:
                // The payment id here is the one stored from the AuthEMVResponse, and args[2]
                // decides whether the payment is confirmed as approved or declined.
                responseBase =
                        new BillService(getActivity().getApplicationContext()).confirmAuthEmv(settings.getDeviceId(),
                                HashStore.getHash(getActivity()), (String) args[1],
                                this.getIntent().getStringExtra(Extras.paymentId), readerType.name(),
                                getIntent().getStringExtra("aesKeyVersion"),
                                getIntent().getStringExtra("rsaKeyVersion"), readerType.value(), (TransactionResult) args[2],
                                def.entryPoint == EntryPoint.API3);
                break;
            
            case 7:
                // The configuration is saved together with the phone's manufacturer and model,
                // which getConfig in case 6 also sends.
                responseBase = new ReaderService(getActivity()).saveConfig(settings.getDeviceId(),
                        HashStore.getHash(getActivity()), readerType.value(), Build.MANUFACTURER, Build.MODEL, (String) args[1]);
                break;
            
            case 6:
                responseBase = new ReaderService(getActivity()).getConfig(settings.getDeviceId(),
                        HashStore.getHash(getActivity()), readerType.value(), Build.MANUFACTURER, Build.MODEL);
                break;
            
        }
        
        return responseBase;
    }
    
    @Override
    public void successResult(ResponseBase responseBase) {
        
        // The card type and last four digits shown here come from the server's reply, not from the
        // reader's own data.
        if (responseBase instanceof ConfirmCardResponse) {
            this.icrBase.changeCurrentState(CardReaderActivityState.confirm);
            this.icrBase.confirmCardNumber(((ConfirmCardResponse) responseBase).card.cardType,
                    ((ConfirmCardResponse) responseBase).card.lastFourDigits);
            
        }
        else if (responseBase instanceof AuthEMVResponse) {
            Logger.log("got AuthEMVResponse");
            // Payment id, auth code and time are stored on the Intent before the EMV reply goes
            // back to the service, so a later final message finds the payment id.
            getIntent().putExtra(Extras.paymentId, ((AuthEMVResponse) responseBase).authEmv.id);
            getIntent().putExtra(Extras.authCode, ((AuthEMVResponse) responseBase).authEmv.authCode);
            getIntent().putExtra(Extras.dateTime, ((AuthEMVResponse) responseBase).dateTime);
            icrBase.sendMessageToService("authEmvResponse", ((AuthEMVResponse) responseBase).authEmv.emv);
            
        }
        else if (responseBase instanceof ConfirmAuthEMVResponse) {
            Logger.log("got ConfirmAuthEMVResponse");
            ConfirmAuthEMVResponse confirm = (ConfirmAuthEMVResponse) responseBase;
            // The server's result picks the next step: signature screen, receipt screen, or an
            // aborted-by-card alert that closes the screen after OK.
            if (confirm.authEmv == AuthTransaction.sign.value()) {
                ViewLocator.goToSign(getActivity());
                
            }
            else if (confirm.authEmv == AuthTransaction.receipt.value()) {
                ViewLocator.goToPrintOrSendReceipt(getActivity(), true, DefaultValue.doPrinting(getActivity(),icrBase.getDef()),
                        ReceiptType.card, null, true, true);
            }
            else {
                Alert.show(getString(R.string.attention),
                        APIResult.transaction_aborted_by_card.getText(getActivity()), getString(R.string.ok), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                icrBase.finishActivity(APIResult.transaction_aborted_by_card);
                            }
                        }, getActivity());
            }
        }
        else if (responseBase instanceof GetConfigResponse) {
            GetConfigResponse response = (GetConfigResponse) responseBase;
            // A downloaded configuration is passed straight to the service as the auto_config
            // value.
            icrBase.sendMessageToService("auto_config", response.configuration.value);
            
        }
        else if (responseBase instanceof SaveConfigResponse) {
            // A saved configuration counts as a finished auto-config, so card reading starts and a
            // toast confirms the save.
            autoConfigSuccess();
            Notify.show(getActivity(), getString(R.string.config_saved_success));
            // Show android toast config was saved success
            
        }
    }
    
    /**
     * Marks the swipe reader as configured in settings, then returns the screen to readCard and
     * asks the service to read a card; used both for the auto_config_success message and after a
     * SaveConfigResponse.
     */
    private void autoConfigSuccess() {
        icrBase.getSettings().setEmvSwipeConfigure(true);
        icrBase.changeCurrentState(CardReaderActivityState.readCard);
        icrBase.sendMessageToService("readCard", "readCard");
        Logger.log("send readCard from auto_config_success");
    }
}
