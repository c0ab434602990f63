/*
 * Runs the handler side of a chip-and-swipe card reader payment. Events arrive from the reader
 * service as Bundle keys, and each event changes the screen state through ICRBase, opens a dialog,
 * or records data as extras on the host activity's Intent. Server calls are made in sendToService
 * by command number, and icrBase.execute is given these same numbers (5 to authorize EMV data, 1
 * to confirm the EMV authorization). successResult receives the server answers, passes the issuer
 * EMV data back to the reader, and then opens the signature screen or the receipt screen. The
 * Intent extras ("confirm", paymentId, serialNumber, track, cardType) are the state shared between
 * message handling and the server calls.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Intent;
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
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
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

public class ServiceEmvSwipeHandler extends Handler implements IServiceHandler {

	/**
	 * Screen controller that owns the reader state, the loader, dialogs and command execution;
	 * every branch below works through it.
	 */
	private final ICRBase icrBase;
	private final Activity activity;
	private final Def def;

	public ServiceEmvSwipeHandler(final ICRBase icrBase, Activity activity) {
		this.icrBase = icrBase;
		this.activity = activity;
		Logger.log("ServiceEmvSwipeHandler created");
		// The "def" extra must be on the launching Intent, because sendToService reads
		// def.entryPoint on every server call.
		def = getIntent().getParcelableExtra("def");
		assert def != null;
	}

	@Override
	public boolean errorAccepted(ResponseBase response) {
		// Server errors are never marked as handled here.
		return false;
	}

	@Override
	public void handleMessage(Message msg) {
		final Bundle data = msg.getData();

		Logger.log("handleMessage in ServiceEmvSwipeHandler");

		// A message with no bundle is ignored.
		if (data == null) {
			return;
		}

		// Only the first matching key is acted on, so a bundle carrying several keys is handled by
		// the earliest branch in this chain.
		if (data.containsKey("notify")) {
			Notify.show(getActivity(), data.getString("notify"));
		} else if (data.containsKey("auto_config_success")) {
			icrBase.changeCurrentState(CardReaderActivityState.readCard);
            icrBase.sendMessageToService("readCard", "readCard");
            Logger.log("send readCard 1");
		} else if (data.containsKey("no_device_detected")) {
			icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
		} else if (data.containsKey("device_unplugged")) {
			icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
		} else if (data.containsKey("device_off")) {
            // A reader that switched off is recovered by a full stop and restart rather than by a
            // state change.
            icrBase.stop();
            icrBase.start();
		} else if (data.containsKey("device_plugged")) {
            icrBase.changeCurrentState(CardReaderActivityState.readCard);
			icrBase.sendMessageToService("readCard", "readCard");
			Logger.log("send readCard 2");
		} else if (data.containsKey("connected")) {
			icrBase.sendMessageToService("readCard", "readCard");
			Logger.log("send readCard 3");
			icrBase.changeCurrentState(CardReaderActivityState.readCard);
		} else if (data.containsKey("use_icc_card")) {
			icrBase.changeCurrentState(CardReaderActivityState.readCard);
			// The reader state goes back to readCard at once, and the reader is restarted only
			// after the user dismisses the "use the chip" alert.
			Alert.show(getString(R.string.attention), APIResult.plug_card_by_chip.getText(getActivity()), getString(R.string.ok), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					icrBase.start();
				}
			}, getActivity());
		} else if (data.containsKey("read")) {
			icrBase.showLoader(getString(R.string.scan_chip_card_please_wait));
		} else if (data.containsKey("enter_pin")) {
            // WisePad readers get only a plain alert, and no PIN is sent back from here; other
            // readers collect the PIN in an input dialog and send it to the service as "pin", or
            // send "cancel_pin" if the user cancels.
            if (icrBase.getSettings().getReaderType() == ReaderType.BBpos_WisePad.value()) {
                Alert.show(getString(R.string.attention),
                        "enter_pin",
                        getString(R.string.ok),
                        null, getActivity());
            } else {
                InputAlert.show(getString(R.string.attention),
						getString(R.string.enter_pin_code),
                        getString(R.string.wrong_pin_code),
						getString(R.string.ok),
						getString(R.string.cancel),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                icrBase.sendMessageToService("pin", msg.getData().getString("value"));
                            }
                        },
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                icrBase.sendMessageToService("cancel_pin", "cancel_pin");
                            }
                        },
                        getActivity());
            }
		} else if (data.containsKey("auth")) {
			icrBase.changeCurrentState(CardReaderActivityState.auth);
			// The EMV data string from the reader goes to server command 5 (authorize), and its
			// answer arrives in successResult.
			icrBase.execute(5, data.getString("auth"));
		} else if (data.containsKey("confirm")) {
			// Kept so that final_success and final_error can pass it to command 1 later.
			getIntent().putExtra("confirm", data.getString("confirm"));
		} else if (data.containsKey("uid")) {
			getIntent().putExtra("serialNumber", data.getString("uid"));
		} else if (data.containsKey("swipe_again")) {
            icrBase.changeCurrentState(CardReaderActivityState.readCard);
		} else if (data.containsKey("pan") && data.getString("pan").length() > 0) {
            getIntent().putExtra("serialNumber", "BBPOSEMVSwipe");
            getIntent().putExtra(Extras.track, data.getString(Extras.track));
            String pan = data.getString("pan");
            getIntent().putExtra(Extras.cardType, CardTypeConverter.getType(pan));
            icrBase.confirmCardNumber(CardTypeConverter.getType(pan), pan.substring(pan.length() - 4));
		} else if (data.containsKey("final_success")) {
			// Confirms the authorization stored under "confirm" as APPROVED through command 1.
			icrBase.execute(1, getIntent().getStringExtra("confirm"), TransactionResult.APPROVED);
		} else if (data.containsKey("final_error")) {
			// No paymentId means no authorization response has been recorded, so the activity is
			// closed with the aborted code; otherwise the server is told the transaction was
			// DECLINED.
			if(getIntent().getStringExtra(Extras.paymentId) == null) {
				Alert.show(getString(R.string.attention), APIResult.transaction_aborted_by_card.getText(getActivity()),
						getString(R.string.ok), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						ViewLocator.finActivity(getActivity(), getIntent(), APIResult.transaction_aborted_by_card.code);
					}
				}
						, getActivity());
			} else {
				icrBase.execute(1, getIntent().getStringExtra("confirm"), TransactionResult.DECLINED);
			}
		} else if (data.containsKey("error")) {
			BBPosEmvSwipeErrorProcessor.check(icrBase, getActivity(), data.getString("error"), data.getString("errorMessage"));
		} else if (data.containsKey("selectApp")) {
			// Application names arrive comma-separated, and each gets its position as its index,
			// so "A,B" gives indexes 0 and 1; the chosen index is sent back as
			// "selectAppResponse". A string such as "," splits to an empty array and only logs.
			String[] appList = data.getString("selectApp").split(",");
			ArrayList<AppCard> appCard = new ArrayList<>();
			for (int i = 0; i < appList.length; i++) {
				appCard.add(new AppCard(appList[i], i));
			}
			if(appList.length > 0) {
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
						// Cancelling the application choice leaves the reader flow for a new
						// payment.
						ViewLocator.goToMakeNewPayment(getActivity());
					}
				}, getString(R.string.continue_cap), getString(R.string.cancel_transaction), false);
			} else {
				Logger.log("appList is Empty");
			}
        } else if (data.containsKey("battery_level")) {
            // The level is always saved. Below 2 shows the critical warning, 2 to 14 shows the low
            // warning with the percent (10 gives "... 10%"), and 15 or more shows nothing.
            int batteryLevel = data.getInt("battery_level");
            final Settings settings = new Settings(getActivity());
            settings.setBatteryLevel(batteryLevel);
            if(batteryLevel < 2) {
                Notify.showLong(getActivity(), getString(R.string.battery_critically_low));
            } else if(batteryLevel < 15) {
                Notify.showLong(getActivity(), getString(R.string.battery_level_low) + " " + batteryLevel + "%");
            }
		}
	}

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
		ResponseBase result;
		// params[0] must be the Integer command and params[1] the String payload; command 1 also
		// needs a TransactionResult in params[2].
		final int command = (int) params[0];

		Logger.log("sendToService command " + command);

		Settings settings = icrBase.getSettings();
		ReaderType readerType = ReaderType.valueOf(settings.getReaderType());

		switch (command) {
            // authorize EMV data
            case 5: {
                // The current location's latitude and longitude are sent with the authorization.
                final Loc location = LocationUtils.getCurrentLocation(getActivity().getApplicationContext());
                // Amount defaults to 0 and VAT to the default rate when the extras are missing;
                // the "pin_ok" extra picks PIN over signature as the auth mode.
                result = new BillService(getActivity().getApplicationContext()).authEmvData(settings.getDeviceId(), HashStore.getHash(getActivity()),
                        (String) params[1],
                        readerType.name(),
                        getIntent().getStringExtra("aesKeyVersion"),
                        getIntent().getStringExtra("rsaKeyVersion"),
                        getIntent().getDoubleExtra("amount", 0),
                        IntentExtras.getDescription(getActivity().getApplicationContext(), getIntent()), location.lat, location.lon,
                        readerType.value(),
                        getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())),
                        getIntent().getBooleanExtra("pin_ok",false)?AuthMode.pin:AuthMode.sign, def.entryPoint == EntryPoint.API3);
                break;
            }
            // confirm EMV authorization
            case 1:
				// The paymentId saved from the AuthEMVResponse ties this confirmation to the
				// earlier authorization.
				result = new BillService(getActivity().getApplicationContext()).confirmAuthEmv(settings.getDeviceId(), HashStore.getHash(getActivity()),
						(String) params[1],
						getIntent().getStringExtra(Extras.paymentId),
						readerType.name(),
						getIntent().getStringExtra("aesKeyVersion"),
						getIntent().getStringExtra("rsaKeyVersion"),
						readerType.value(),
						(TransactionResult) params[2],
                        def.entryPoint == EntryPoint.API3
                );
				break;
            // confirm card
            case 2:
                // Card confirmation uses the "aesMsKeyVersion" extra instead of "aesKeyVersion".
                result = new BillService(getActivity().getApplicationContext()).confirmCard(settings.getDeviceId(), HashStore.getHash(getActivity()),
                        (String) params[1],
                        readerType.value(),
                        readerType.name(),
                        getIntent().getStringExtra("aesMsKeyVersion"), def.entryPoint == EntryPoint.API3
                );
                break;
            // An unknown command yields null instead of throwing.
            default:
                result = null;
			
		}
		return result;
	}

	@Override
	public void successResult(ResponseBase responseBase) {
		// Dispatches on the concrete response type; any other type is ignored.
		if (responseBase instanceof ConfirmCardResponse) {
			icrBase.changeCurrentState(CardReaderActivityState.confirm);
			icrBase.confirmCardNumber(((ConfirmCardResponse) responseBase).card.cardType, ((ConfirmCardResponse) responseBase).card.lastFourDigits);
		} else if (responseBase instanceof AuthEMVResponse) {
			Logger.log("got AuthEMVResponse");
			// These extras persist for the rest of the flow, and the presence of paymentId later
			// steers final_error toward a DECLINED confirmation.
			getIntent().putExtra(Extras.paymentId, ((AuthEMVResponse) responseBase).authEmv.id);
			getIntent().putExtra(Extras.authCode, ((AuthEMVResponse) responseBase).authEmv.authCode);
			getIntent().putExtra(Extras.dateTime, ((AuthEMVResponse) responseBase).dateTime);
			// The server's EMV reply goes back to the reader, which then sends final_success or
			// final_error.
			icrBase.sendMessageToService("authEmvResponse", ((AuthEMVResponse) responseBase).authEmv.emv);
		} else if (responseBase instanceof ConfirmAuthEMVResponse) {
			Logger.log("got ConfirmAuthEMVResponse");
			ConfirmAuthEMVResponse resp = ((ConfirmAuthEMVResponse) responseBase);
			// The server's verdict decides the next screen: sign opens the signature page, receipt
			// opens the card receipt screen, and any other value aborts after the user dismisses
			// an alert.
			if (resp.authEmv == AuthTransaction.sign.value()) {
				ViewLocator.goToSign(getActivity());
			} else if (resp.authEmv == AuthTransaction.receipt.value()) {
				ViewLocator.goToPrintOrSendReceipt(getActivity(), 
                        true,
                        DefaultValue.doPrinting(getActivity(), icrBase.getDef()),
                        ReceiptType.card,
                        null,
                        true,
                        true);
			} else {
				Alert.show(getString(R.string.attention), APIResult.transaction_aborted_by_card.getText(getActivity()), getString(R.string.ok), new Handler() {
					@Override
					public void handleMessage(Message msg) {
						icrBase.finishActivity(APIResult.transaction_aborted_by_card);
					}
				}
						, getActivity());
			}
		}
	}
}
