package ru.drarelor.merchant.view.components.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.SystemTools;

/**
 * The cash handed over by the buyer: a box around the depositAmount field of its layout.
 */
public class DepositBox extends LinearLayout {

    public DepositBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private EditText getDeposit() {
        // Returns null until the layout with depositAmount is inside this box, and focus and
        // setAmount need it there.
        return (EditText) findViewById(R.id.depositAmount);
    }

    /**
     * Shows the box first: a field inside a hidden box cannot take the focus.
     */
    public void focus() {
        setVisibility(VISIBLE);
        getDeposit().requestFocus();
    }

    /**
     * Prefills the field with the amount to pay, the cursor at its end; no group spaces, which the
     * field refuses.
     */
    public void setAmount(Double amount) {
        EditText deposit = getDeposit();
        deposit.setText(SystemTools.doubleFormat(amount).replace(" ", ""));
        deposit.setSelection(deposit.getText().length());
    }
}
