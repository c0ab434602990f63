/*
 * Reads the card type, last digits and amount from the starting intent and fills in the logo, card
 * type, masked number and sum. Confirm hands control to the authorisation screen through
 * ViewLocator. Cancel only finishes, which returns to the screen below.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.CardTypeConverter;
import ru.drarelor.merchant.view.AActivity;

/**
 * Shows the type and last digits of a swiped card: confirm goes on to the authorisation, cancel
 * goes back.
 */
public class ConfirmCardActivity extends AActivity {

    @Override
    protected void create() {
        // A missing card type falls back to unknown, so both CardTypeConverter calls below always
        // get a non-null value.
        CardType cardType = (CardType) getIntent().getSerializableExtra(Extras.cardType);
        if (cardType == null)
            cardType = CardType.unknown;

        ImageView logo = (ImageView) findViewById(R.id.cardLogo);
        int logoId = CardTypeConverter.getImageResource(cardType);
        // A resource id of zero or less means there is no logo for the type. The view is then GONE
        // rather than empty, so it takes up no space.
        if (logoId > 0)
            logo.setImageResource(logoId);
        else
            logo.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.cardTypeView)).setText(CardTypeConverter.toString(cardType));
        ((TextView) findViewById(R.id.cardNumberView)).setText("**** **** **** " + getIntent().getStringExtra(Extras.lastDigits));
        ((TextView) findViewById(R.id.sumView)).setText(SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0)) + " " + getString(R.string.r));

        // This handler does not call finish itself; whatever happens to this screen after the move
        // is left to ViewLocator.goToAuth.
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewLocator.goToAuth(getActivity());
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent or saved on cancel; finishing just pops back to whichever screen
                // started this one.
                finish();
            }
        });
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.confirm_card_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.confirm_card_act;
    }

    /**
     * Returning this lets the base class and the click handlers use the activity as their context.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }
}
