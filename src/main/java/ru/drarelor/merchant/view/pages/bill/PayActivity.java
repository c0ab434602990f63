/*
 * Prefills amount and description from the intent. The card button shows when def.cardBlock is
 * Allowed, and the cash button when the settings allow cash and def.cashBlock is Allowed. pay
 * checks the amount, writes amount, description, payment type and def into this activity's own
 * intent, then goes to the cash screen with a copy of that intent or to the card reader. def and
 * settings come from the base class.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.BlockStatus;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.AActivity;

/**
 * Payment screen of a company: amount and description, then card or, when Def and the settings
 * allow it, cash. With turningNext and a given amount it goes on at once with Def's payment type.
 */
public class PayActivity extends AActivity {

    protected EditText amountInput;
    private EditText descInput;

    @Override
    protected void create() {
        amountInput = (EditText) findViewById(R.id.amountInput);
        descInput = (EditText) findViewById(R.id.descInput);

        double amount = getIntent().getDoubleExtra("amount", 0);
        // Only a positive amount is prefilled. Spaces in the formatted text are removed so that
        // tryParse in pay can read the same text back.
        if (amount > 0)
            amountInput.setText(SystemTools.doubleFormatPoint(amount).replace(" ", ""));
        if (getIntent().hasExtra(Extras.desc))
            descInput.setText(getIntent().getStringExtra(Extras.desc));

        View btnCard = findViewById(R.id.btnCard);
        btnCard.setVisibility(BlockStatus.Allowed.equals(def.cardBlock) ? View.VISIBLE : View.GONE);
        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(PaymentType.card);
            }
        });

        View btnCash = findViewById(R.id.btnCash);
        btnCash.setVisibility(settings.isCashAvailable() && BlockStatus.Allowed.equals(def.cashBlock) ? View.VISIBLE : View.GONE);
        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay(PaymentType.cash);
            }
        });

        // Runs after both listeners are set. pay rereads the amount from the input box, so it is
        // the prefilled text that gets checked.
        if (getIntent().getBooleanExtra(Extras.turningNext, false) && amount > 0)
            pay(def.paymentType);
    }

    private void pay(PaymentType paymentType) {
        // A parsed value of zero or less puts an error on the amount field, moves focus there and
        // stops; nothing is written to the intent.
        double amount = SystemTools.tryParse(amountInput.getText().toString());
        if (amount <= 0) {
            amountInput.setError(getString(R.string.enter_amount));
            amountInput.requestFocus();
            return;
        }
        // The values are stored in this activity's own intent: the cash route gets a copy of it,
        // while the card reader call is made without an intent.
        getIntent().putExtra("amount", amount);
        getIntent().putExtra(Extras.desc, descInput.getText().toString());
        getIntent().putExtra(Extras.paymentType, paymentType);
        // def is updated before it is put into the intent, so the def passed on carries the type
        // just chosen.
        def.paymentType = paymentType;
        getIntent().putExtra("def", def);

        if (PaymentType.cash.equals(paymentType))
            ViewLocator.goToPayByCash(getActivity(), new Intent(getIntent()));
        else
            ViewLocator.goToCardReader(getActivity(), true, true);
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.payment_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.pay_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Class getClassActivity() {
        return PayActivity.class;
    }
}
