/*
 * Drives one receipt print on a Bluetooth fiscal printer and then hands off to the next screen.
 * create() reads the intent extras, works out the receipt type and payment type and, unless a
 * ready-made receipt arrives in the intent, builds a Receipt from amount, deposit and items. The
 * static handlerDoPrint arms a single delayed doPrint() on resume; the printer then reports back
 * through success(), error() and inProgress(). error() branches on the printer error code into
 * setup, session closing, retry, cancel (which may void the payment) or skipping ahead.
 * onActivityResult re-arms printing after the setup or session-closing screens return.
 */
package ru.drarelor.merchant.view.pages.print2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.lib.print.CommonPrinterErrors;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EnableStatus;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.Requirement;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.order.Invoice;
import ru.drarelor.merchant.business.domain.print.Receipt;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptItem;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;
import ru.drarelor.merchant.business.domain.statistic.StatisticResponse;
import ru.drarelor.merchant.business.services.PaymentService;
import ru.drarelor.merchant.business.services.StatisticsService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.view.ConfirmAlert;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.pages.secure.HashStore;
import ru.drarelor.merchant.view.uiasync.AAsync;
import ru.drarelor.merchant.view.uiasync.Task;

public abstract class PrintActivity extends AEcrActivity implements IBluetoothDeviceListener {

    /**
     * Set only after a print command has actually been sent, and cleared by success() and error();
     * while true, doPrint() sends nothing.
     */
    boolean printInProgress = false;
    /**
     * Built in create() only when the intent carries neither receipt4print nor
     * terminalReceipt4print; doPrint() falls back to it in that case.
     */
    Receipt receipt;
    /**
     * Static, so it is shared by every instance of every subclass. Non-null means a print is
     * armed: create() and onActivityResult set it, and the posted runnable nulls it after printing
     * so later resumes do not print again.
     */
    private static Handler handlerDoPrint = null;
    private ReceiptType receiptType = null;
    /**
     * Message text followed by the code of the last error shown, so that error() ignores a repeat
     * of the same error until a retry, a session close or a returning screen clears it.
     */
    private String errorCode = null;


    /**
     * Cancels the payment on the server. Cash payments go through cashRefund, whose offline flag
     * is true when there is no payment id or an offline payment time is present. Any other payment
     * type goes through pVoid. Success closes the flow with the payment_canceled result; failure
     * shows an alert, and the OK button closes the flow with a different result code.
     */
    private Task getTaskVoid() {
        return new Task(new AAsync(this) {
            @Override
            public ResponseBase sendToService(Object... requestBase) {
                ResponseBase response;
                PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);
                Object id = getActivity().getIntent().getExtras().get(Extras.paymentId);
                if (PaymentType.cash.equals(paymentType)) {//платела наличными
                    response = new PaymentService(getApplicationContext()).cashRefund(String.valueOf(id), settings.getDeviceId(), HashStore.getHash(getActivity()),
                            (Date) getIntent().getSerializableExtra(Extras.offlinePaymentDateTime), getAmount(), getDesc(), getString(R.string.fiscalization_cancel),
                            id == null || getIntent().hasExtra(Extras.offlinePaymentDateTime), def.entryPoint == EntryPoint.API3);
                } else {
                    response = new PaymentService(getApplicationContext()).pVoid(String.valueOf(id), settings.getDeviceId(), HashStore.getHash(getActivity()), null);
                }
                return response;
            }

            @Override
            public void successResult(ResponseBase response) {
                ViewLocator.finActivity(getActivity(), getIntent(), APIResult.payment_canceled.code);
            }

            @Override
            public void errorResult(ResponseBase response) {
                Alert.show(getString(R.string.attention), getString(R.string.payment_canceled_in_5_minutes),
                        getString(R.string.ok), new Handler() {
                            public void handleMessage(Message msg) {
                                ViewLocator.finActivity(getActivity(), getIntent(), APIResult.payment_canceled_still_5_minutes.code);
                            }
                        }, getActivity());
            }
        }, this);
    }

    /**
     * Asks the statistics service for non-fiscal receipts before closing the printer session. With
     * an empty payments list it opens the close-session screen at once. Otherwise, and also when
     * the request fails, the user confirms: yes opens the close-session screen, no moves on
     * through nextStep().
     */
    protected Task getTaskNotFiscalOperation() {
        return new Task(new AAsync((AActivity) getActivity()) {
            @Override
            public ResponseBase sendToService(Object... requestBase) {
                return new StatisticsService(getActivity())
                        .loadNonFiscalReceiptCount(
                                HashStore.getHash(getActivity()),
                                new Settings(getActivity()).getDeviceId());
            }

            @Override
            public void successResult(ResponseBase response) {
                StatisticResponse statistic = (StatisticResponse) response;
                if (statistic.payments.size() == 0)
                    ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
                else {
                    ConfirmAlert.show(getActivity().getString(R.string.attention),
                            getActivity().getString(R.string.has_not_fiscal_op_close_session),
                            getActivity().getString(R.string.yes), getActivity().getString(R.string.no),
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Logger.log("PrintActivity - cancel button in close session alert");
                                    nextStep();
                                }
                            }, getActivity());
                }
            }

            @Override
            public void errorResult(ResponseBase response) {
                ConfirmAlert.show(getActivity().getString(R.string.attention),
                        getActivity().getString(R.string.error_by_search_not_fiscal_op_close_session),
                        getActivity().getString(R.string.yes), getActivity().getString(R.string.no),
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
                            }
                        }, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Logger.log("PrintActivity - cancel button in close session alert");
                                nextStep();
                            }
                        }, getActivity());
            }
        }, getActivity());
    }

    /**
     * A refund is marked either by a refundSum extra or by a refundCard or refundCash receipt
     * type, so getAmount() and getDesc() switch to the refund extras in both cases.
     */
    protected boolean isRefund() {
        return getIntent().hasExtra("refundSum") || ReceiptType.refundCard.equals(getReceiptType()) || ReceiptType.refundCash.equals(getReceiptType());
    }

    protected Double getAmount() {
        // Missing extras give 0, for example a refund intent without refundSum yields an amount of
        // 0.0.
        return isRefund() ? getIntent().getDoubleExtra("refundSum", 0) : getIntent().getDoubleExtra("amount", 0);
    }

    protected String getDesc() {
        return isRefund() ? getIntent().getStringExtra("refundDesc") : getIntent().getStringExtra(Extras.desc);
    }

    protected ReceiptType getReceiptType() {
        return receiptType;
    }

    @Override
    protected void create() {
        // A new handler is armed on every create, so the first onResume after creation schedules a
        // print.
        handlerDoPrint = new Handler();
        super.create();
        Logger.log("APrintActivity - create");


        Intent intent = getIntent();

        PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);
        // An explicit receiptType extra wins; only when it is absent is the type derived from the
        // payment type.
        receiptType = (ReceiptType) getIntent().getSerializableExtra("receiptType");
        if (receiptType == null) {
            receiptType = PaymentTypeConverter.get(paymentType, false);
        }
        //Печать чека оплаты / возврата
        boolean isReceipt4print = intent.hasExtra("receipt4print") && getIntent().getParcelableExtra("receipt4print") != null;
        //печать терминального чека
        boolean isTerminalReceipt4print = intent.hasExtra("terminalReceipt4print") && getIntent().getParcelableExtra("terminalReceipt4print") != null;
        if (isReceipt4print) {
            Logger.log("receipt4Print is " + getIntent().getParcelableExtra("receipt4print"));
        } else if (isTerminalReceipt4print) {
            Logger.log("terminalReceipt4print is " + getIntent().getParcelableExtra("terminalReceipt4print"));
        } else {
            Logger.log("receipt4Print=null && terminalReceipt4print=null");
            Logger.log("PrintActivity paymentType " + paymentType + " receiptType " + getReceiptType());
            // Without a paymentType extra it is inferred from the receipt type: the three cash
            // types give cash, any other type gives card. When both are null, card is used.
            if (paymentType == null && getReceiptType() != null) {
                if (ReceiptType.cash.equals(getReceiptType()) || ReceiptType.refundCash.equals(getReceiptType()) || ReceiptType.voidCash.equals(getReceiptType())) {
                    paymentType = PaymentType.cash;
                } else {
                    paymentType = PaymentType.card;
                }
            }
            if (paymentType == null) {
                paymentType = PaymentType.card;
            }
            Logger.log("PrintActivity (reInit) paymentType " + paymentType + " receiptType " + getReceiptType());
            Object id = intent.getExtras().get(Extras.paymentId);

            ArrayList<ReceiptItem> items = new ArrayList<>();
            getItems(intent, items);
            if (isRefund()) {
                double amount = getAmount();
                double deposit = 0;
                // Refund receipts carry no card type, last digits or full description, and their
                // deposit is always 0.
                receipt = new Receipt(getPaymentId(getIntent()), null, null, paymentType, receiptType, null, amount, deposit, items);
            } else {
                Double amount = intent.getDoubleExtra("amount", 0d);
                Double deposit = intent.getDoubleExtra(Extras.deposit, 0);
                //добавить deposit, тк при наличных депозит и сумма одно и тоже
                if (PaymentType.cash.equals(paymentType) && deposit == 0d) {
                    deposit = amount;
                }
                receipt = new Receipt(getPaymentId(getIntent()), intent.getStringExtra(Extras.cardType), intent.getStringExtra(Extras.lastDigits), paymentType, receiptType, intent.getStringExtra(Extras.descfull), amount, deposit, items);
            }
            Logger.log("isRefund " + isRefund() + " чек покупки или возврата");
        }
    }

    /**
     * Returns the offline payment time in epoch milliseconds as a Long when the paymentId extra is
     * null or an offline payment time is present; otherwise returns the paymentId as a String.
     * Example: paymentId 42 with no offline time gives "42".
     */
    public static Object getPaymentId(Intent intent) {
        Object extra = intent.getExtras().get(Extras.paymentId);
        return (extra == null || intent.hasExtra(Extras.offlinePaymentDateTime)) ? (Long) ((Date) intent.getSerializableExtra(Extras.offlinePaymentDateTime)).getTime() : String.valueOf(extra);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handlerDoPrint != null) {
            // Printing runs 5000 ms after the resume, not at once. Pausing within that window
            // cancels it, and the next resume schedules it again.
            handlerDoPrint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doPrint();
                    // Cleared after the first run so that coming back to this screen does not
                    // print the receipt a second time.
                    handlerDoPrint = null;
                }
            }, 5000);
        } else {
            Logger.log("handlerDoPrint is null");
        }
    }

    @Override
    protected void onPause() {
        // Drops pending work on the base class handler as well as the armed print, so nothing
        // fires while the activity is paused.
        handler.removeCallbacksAndMessages(null);
        if (handlerDoPrint != null) handlerDoPrint.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void doPrint() {
        Logger.log("doPrint starting");
        if (!printInProgress) {
            screenOn();
            startPrinterManager();
            // With no printer device nothing is sent and printInProgress stays false, so a later
            // call can try again.
            if (bluetoothDevice != null) {
                ParcelableObject receiptObject = getIntent().getParcelableExtra("receipt4print");
                // A full receipt from the intent has priority, unless the receipt type is
                // terminal; next comes a terminal receipt from the intent; last the Receipt built
                // in create(), printed as refund or purchase by isRefund().
                if (receiptObject != null && receiptObject instanceof Receipt4Print && !ReceiptType.terminal.equals(getReceiptType())) {//печать чека
                    bluetoothDevice.printCompleteReceipt(getReceiptType(), (Receipt4Print) receiptObject);
                } else {
                    receiptObject = getIntent().getParcelableExtra("terminalReceipt4print");
                    if (receiptObject != null && receiptObject instanceof TerminalReceipt4Print) {//печать терминального чека
                        bluetoothDevice.print((TerminalReceipt4Print) receiptObject);
                    } else {
                        if (isRefund()) {
                            bluetoothDevice.printRefund(receipt);
                        } else {
                            bluetoothDevice.printBuy(receipt);
                        }
                    }
                }
                printInProgress = true;
            }
        }
    }

    /**
     * Adds to the list passed in. Invoice quantities are rounded to the nearest whole unit, so 2.5
     * becomes 3 and 2.4 becomes 2. Without invoiceItems a single line is added with the
     * description, the amount and quantity 1.
     */
    protected void getItems(Intent intent, ArrayList<ReceiptItem> items) {
        Logger.log("getItems - common");
        if (intent.hasExtra("invoiceItems")) {
            ArrayList<Invoice> invoices = intent.getParcelableArrayListExtra("invoiceItems");
            for (Invoice item : invoices) {
                items.add(new ReceiptItem(item.name, item.oneUnitCost, (int) Math.round(item.quantity)));
            }
        } else {
            items.add(new ReceiptItem(getDesc(), getAmount(), 1));
        }
    }

    public void success(String message) {
        Logger.log("APrintActivity - success " + message);
        printInProgress = false;
        screenOff();
        // Any exception from showing the alert is caught and only logged, so success() still
        // completes.
        try {
        	Alert.show(getString(R.string.attention), getString(R.string.receipt_printed), getString(R.string.ok), new Handler() {
        		public void handleMessage(Message msg) {
        			// The next screen is reached only when the user dismisses the alert.
        			nextStep();
        		}
        	}, getActivity());
		} catch (Exception e) {
			Logger.log("ups...");
		}
        Logger.log("APrintActivity success: " + message);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.printer);
    }

    @Override
    protected int getLayout() {
        return R.layout.print_print_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log("onKeyDown " + keyCode + " " + event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
            	// While fiscalization is required, back is consumed and only a wait message is
            	// shown.
            	if (def.fiscalizationRequired == EnableStatus.Enabled) {
            		Alert.show(getString(R.string.attention), getString(R.string.please_wait_need_compete_operation), getString(R.string.ok), null, getActivity());
            		return true;
            	} else {
            		// The confirmation is shown and then control falls into the default branch, so
            		// the base class also receives the key event.
            		ConfirmAlert.show(getString(R.string.attention), getString(R.string.confirm_stop_printing), getString(R.string.yes), getString(R.string.no), new Handler() {
                        public void handleMessage(Message msg) {
                            finishActivity();
                        }
                    }, null, getActivity());
            	}
            }
            // else fall through
            default:
                return super.onKeyDown(keyCode, event);
            // The search key is always consumed and does nothing.
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
    }

    @Override
    public void error(int code, String message) {
        Logger.log("APrintActivity  error: " + code + " " + message);
        printInProgress = false;
        // The key joins message and code, so the same code with a different message counts as a
        // new error.
        String _errorCode = message + code;
        if (!_errorCode.equals(errorCode)) {
            errorCode = _errorCode;

            screenOff();

            // The printer settings are not set: the printer setup screen is opened, and its
            // result is handled as request CONNECTING_TO_FP in onActivityResult.
            if (code == CommonPrinterErrors.EC_NEED_CONFIGURATION) {//настройки не заданы
                configurePrinter(message);
            } else if (code == CommonPrinterErrors.EC_NEED_CLOSE_SESSION) {
                //требуется закрыть сессию на ФР отправить пользователя на экрак закрытия Z-отчета
                if (getActivity().getPackageName().equals("ru.svyazbank.mpos")) {
                    getTaskNotFiscalOperation().execute();
                } else {
                    ConfirmAlert.show(getString(R.string.attention),
                            getString(R.string.need_close_session_on_fr),
                            getString(R.string.close_session_on_fr), getString(R.string.cancel), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // Clearing the key lets the same error be shown again after
                                    // the session screen returns.
                                    errorCode = null;
                                    Logger.log("PrintActivity - ok button in close session alert");
                                    ViewLocator.goToCloseSessionECR(getActivity(), getActivity().getIntent());
                                }
                            }, new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    Logger.log("PrintActivity - cancel button in close session alert");
                                    nextStep();
                                }
                            }, getActivity());
                }
            } else {
                // With fiscalization required, the user may only retry or cancel, and cancel goes
                // through printCanceled(), which voids the payment.
                if (def.fiscalizationRequired == EnableStatus.Enabled) {
                    ConfirmAlert.show(getString(R.string.error), getString(R.string.cannot_print_receipt_check_setup_connection),
                            getString(R.string.another_attempt), getString(R.string.cancel), new Handler() {
                                public void handleMessage(Message msg) {
                                    errorCode = null;
                                    doPrint();
                                }
                            }, new Handler() {
                                public void handleMessage(Message msg) {
                                    printCanceled();
                                }
                            }, getActivity());
                } else {
                    // When neither card nor cash fiscalization is mandatory, the error is only
                    // shown and OK moves on; otherwise the user may retry or continue without the
                    // receipt.
                    if (!def.appFiscalizationCard.equals(Requirement.Mandatory)
                            && !def.appFiscalizationCash.equals(Requirement.Mandatory)) {
                        ConfirmAlert.show(getString(R.string.error), message,
                                getString(R.string.ok), null, new Handler() {
                                    public void handleMessage(Message msg) {
                                        nextStep();
                                    }
                                }, null, getActivity());
                    } else {
                        ConfirmAlert.show(getString(R.string.error), message,
                                getString(R.string.another_attempt), getString(R.string.continue_cap), new Handler() {
                                    public void handleMessage(Message msg) {
                                        errorCode = null;
                                        doPrint();
                                    }
                                }, new Handler() {
                                    public void handleMessage(Message msg) {
                                        nextStep();
                                    }
                                }, getActivity());
                    }
                }
            }
        }
    }

    @Override
    protected void printCanceled() {
        // With fiscalization required, a receipt that was not printed leads to cancelling the
        // payment; otherwise the flow just moves on.
        if (def.fiscalizationRequired == EnableStatus.Enabled) {
            getTaskVoid().execute();
        } else {
            nextStep();
        }
    }

    @Override
    protected void nextStep() {
        // The printer manager is stopped before leaving so the device connection is not held by
        // this screen.
        stopPrinterManager();
        // The next screen depends on whether a terminal receipt may be printed for this operation,
        // on the refund flag and on the receipt type.
        ViewLocator.goToNextInPrint(getActivity(), settings.canPrintTerminalReceipt(isRefund()), isRefund(), getReceiptType());
    }

    protected void finishActivity() {
        ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
    }

    public void inProgress(String message) {
        Logger.log("APrintActivity inProgress " + message);
        // The progress view is looked up by name at runtime, and the text is set only when the
        // current layout actually contains it.
        int id = getActivity().getResources().getIdentifier("printProgressInfo", "id", getActivity().getPackageName());
        if (id > 0 && findViewById(id) != null) {
            TextView text = (TextView) findViewById(id);
            text.setText(message);
        }
    }

    /**
     * После закрытия страницы, когда в ней понадобилось активировать следующую. к примеру после настройки принтера
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset so that an error already seen before the other screen opened is shown again if it
        // repeats.
        errorCode = null;
        // Requests for the closed session and the configured printer re-arm the delayed print that
        // runs on the next onResume.
        if (requestCode == ViewLocator.close_session_result_code) {// после закрытия сессии
            Logger.log("shtrih printing after closing the session");
            handlerDoPrint = new Handler();
        } else {
            if (requestCode == CONNECTING_TO_FP) {// после настройки принтера
                Logger.log("shtrih printing after configure settings");
                handlerDoPrint = new Handler();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
