/*
 * Shows the payment details held in this activity's intent and lets the user pay by card, or by
 * cash when the settings allow it. create() builds the header in one of two ways: a field table
 * when the description holds QR fields, or otherwise a description row plus a fixed sum or an
 * amount entry. Typing in the amount entry writes "amount" back into the intent. Both pay buttons
 * read "amount" and the description from the intent when clicked, so they see the latest typed
 * value. Card goes straight to the card reader. Cash switches the screen to a deposit step that
 * ends in goToCashPayment.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.QrCodeFormat;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.box.DepositBox;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.NumberDecimalInput;

/**
 Shows list of values, scanned from QR code and make decisions about further processing
 */
public class PayQRNextActivity extends AActivity {

    //<editor-fold desc="Утилиты">

    /**
     Layout creation & menu bar field display
     */
    protected void create() {

        Bundle extras = getIntent().getExtras();
        // Without extras this returns before any button gets a listener, so the screen shows only
        // its bare layout.
        if(extras == null) {
            Logger.log("PayQRNextActivity bundle is null");
            return;
        }

        LinearLayout main = (LinearLayout) findViewById(R.id.headerBox);

        String desc = extras.getString(Extras.desc);

        // In the table branch no amount row or entry is added. The pay buttons then work only if
        // an "amount" extra was already put in the intent, for example by PayQRActivity from the
        // typed amount.
        if (QrCodeFormat.hasFields(desc)) {
            QrCodeFormat.makeTable(getActivity(), main, desc);
        } else {
            // A missing "amount" reads as 0, which falls through to the editable amount entry
            // instead of a fixed sum.
            Double amount = extras.getDouble("amount", 0);

            main.addView(Builder.create(getActivity(), getString(R.string.desc_title) + ":", desc, true));

            if ( amount > 0 ) {
                // The amount is fixed here and cannot be edited, for example 150.0 shown with the
                // currency string appended.
                main.addView(Builder.create(getActivity(), getString(R.string.sum),
                        SystemTools.doubleFormat(amount.doubleValue()) + " " + getString(R.string.r), true));
            } else {

                main.addView(Builder.create(getActivity(),
                        null,
                        getString(R.string.enter_sum),
                        true,
                        new TextWatcher() {

                            public void beforeTextChanged(CharSequence s,
                                                          int start,
                                                          int count,
                                                          int after){
                            }

                            public void onTextChanged(CharSequence s,
                                                      int start,
                                                      int before,
                                                      int count){
                                String amountString = s.toString();
                                // An emptied field removes the amount, and text that fails to
                                // parse stores 0, so the buttons refuse both.
                                if (amountString.length() > 0) {
                                    // If tryParse throws, the catch leaves whatever "amount" the
                                    // intent held before unchanged.
                                    try {
                                        double value = SystemTools.tryParse(amountString);
                                        getIntent().putExtra("amount", value);
                                    } catch (Exception ignored) {}
                                } else {
                                    getIntent().removeExtra("amount");
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {}
                        },
                        16));
            }

        }

        // По безналу
        findViewById(R.id.btnCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks read the intent at click time. A missing amount or one at or below
                // zero, such as 0 or -5, shows an alert and stops here.
                if (!getIntent().hasExtra("amount") || getIntent().getDoubleExtra("amount", 0) <= 0) {
                    Alert.show(getString(R.string.attention),
                            getString(R.string.enter_amount),
                            getString(R.string.ok),
                            null, getActivity());
                    return;
                }

                // A missing, null or empty description shows an alert. A present description is
                // accepted only if QrCodeFormat.getDesc returns non-empty text for it.
                if (!getIntent().hasExtra(Extras.desc) ||
                        getIntent().getStringExtra(Extras.desc) == null ||
                        getIntent().getStringExtra(Extras.desc).length() == 0) {
                    Alert.show(getString(R.string.attention),
                            getString(R.string.enter_desc),
                            getString(R.string.ok),
                            null, getActivity());
                } else {
                    String valueDesc = QrCodeFormat.getDesc(getIntent().getStringExtra(Extras.desc));
                    if (valueDesc.length() == 0) {
                        Alert.show(getString(R.string.attention),
                                getString(R.string.enter_desc),
                                getString(R.string.ok),
                                null, getActivity());
                    } else {
                        // Opens the card reader with the same two flags PayQRActivity uses on its
                        // direct card path.
                        ViewLocator.goToCardReader(getActivity(), true, true);
                    }
                }
            }
        });

        // Наличные платежи
        if (settings.isCashAvailable()) {

            // The cash button is made visible and wired only when settings allow cash; otherwise
            // it is hidden at the else branch below.
            findViewById(R.id.btnCash).setVisibility(View.VISIBLE);
            findViewById(R.id.btnCash).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!getIntent().hasExtra("amount") ||
                            getIntent().getDoubleExtra("amount", 0) <= 0) {
                        Alert.show(getString(R.string.attention),
                                getString(R.string.enter_amount),
                                getString(R.string.ok),
                                null, getActivity());
                        return;
                    }

                    if (!getIntent().hasExtra(Extras.desc) ||
                            getIntent().getStringExtra(Extras.desc) == null ||
                            getIntent().getStringExtra(Extras.desc).length() == 0) {
                        Alert.show(getString(R.string.attention),
                                getString(R.string.enter_desc),
                                getString(R.string.ok),
                                null, getActivity());
                    } else {
                        String valueDesc = QrCodeFormat.getDesc(getIntent().getStringExtra(Extras.desc));
                        if (valueDesc.length() == 0) {
                            Alert.show(getString(R.string.attention),
                                    getString(R.string.enter_desc),
                                    getString(R.string.ok),
                                    null, getActivity());
                        } else {
                            // Every header row is disabled, which includes the amount entry when
                            // there is one, so the amount cannot change while the deposit is
                            // entered.
                            for (int i = 0; i < main.getChildCount(); i++) {
                                main.getChildAt(i).setEnabled(false);
                            }
                            int identifier = getResources().getIdentifier("depositAmount", "id", getPackageName());
                            // The deposit field's Enter key and keyboard Done or Next actions also
                            // lead to goToCashPayment, just as the Continue button does.
                            if (identifier > 0 && findViewById(identifier) != null) {
                                ((NumberDecimalInput)findViewById(identifier)).setOnEditorActionListener(actionListener);
                                findViewById(identifier).setOnKeyListener(keyListener);
                            }
                            DepositBox depositBox = (DepositBox)findViewById(R.id.depositBox);

                            depositBox.focus();

                            Double value = getIntent().getDoubleExtra("amount", 0);
                            // The deposit box starts from the bill amount, which is the "amount"
                            // extra already checked as positive above.
                            depositBox.setAmount(value);

                            depositBox.setVisibility(View.VISIBLE);

                            // Card and Cash are hidden and only Continue stays visible, so the
                            // deposit step cannot be started twice or switched to card.
                            findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);
                            findViewById(R.id.btnCard).setVisibility(View.GONE);
                            findViewById(R.id.btnCash).setVisibility(View.GONE);

                            findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToCashPayment();
                                }
                            });
                        }
                    }
                }
            });
        } else {
            findViewById(R.id.btnCash).setVisibility(View.GONE);
        }
    }

    //<editor-fold desc="Методы">

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the release of Enter triggers payment, so a single press fires once. Returning
            // false lets the key event continue to normal handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                goToCashPayment();
            }
            return false;
        }
    };

    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Logger.log("onEditorAction " + actionId);
            boolean result = false;
            // Soft keyboard Done or Next submits the deposit. Returning true marks the action
            // handled; any other action is left to the system.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                goToCashPayment();
                result = true;
            }
            return result;
        }
    };

    /**
     Checks the entered deposit against the amount and goes to cash payment
     */
    public void goToCashPayment() {
        double deposit = 0, amount;
        int identifier = getResources().getIdentifier("depositAmount", "id", getPackageName());
        // If the layout has no "depositAmount" field, no deposit check runs and no deposit or
        // paymentType extras are added, but def is still set to cash and the cash screen opens.
        if (identifier > 0 && findViewById(identifier) != null) {
            EditText editText = (EditText) findViewById(identifier);
            // An empty deposit field is flagged on the field itself, and the method returns
            // without navigating.
            if (editText.getText().length() == 0) {
                editText.setError(getString(R.string.enter_deposit_amount));
                return;
            }

            deposit = SystemTools.tryParse(editText.getText().toString());
            amount = getIntent().getDoubleExtra("amount", 0);
            // The deposit must cover the bill. With an amount of 150, a deposit of 100 is refused,
            // while 150 or 200 passes and is stored as Extras.deposit.
            if (deposit < amount){
                editText.setError(getString(R.string.deposit_cannot_be_less_amount));
                return;
            }
            getIntent().putExtra(Extras.deposit, deposit);
            getIntent().putExtra(Extras.paymentType, PaymentType.cash);
        }

        // def is marked as a cash payment and put into the intent, and then the whole intent, with
        // its amount, description and deposit, is handed to the cash payment screen.
        def.paymentType = PaymentType.cash;
        getIntent().putExtra("def", def);

        ViewLocator.goToPayByCash(getActivity(), getIntent());
    }

    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="Вспомогательная">

    //<editor-fold desc="Переопределяемые методы">

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.payment_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.pay_act_next;
    }

    //</editor-fold>

    @Override
    protected Activity getActivity() {
        // Returns this activity itself; the base class and the listeners above use it for dialogs
        // and navigation.
        return this;
    }

    //</editor-fold>
}
