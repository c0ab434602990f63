package ru.drarelor.merchant.view.components.fields;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;

/**
 * Input of a money amount: digits with one decimal separator (point or comma) and at most two
 * digits after it.
 */
public class NumberDecimalInput extends AInput {

    public NumberDecimalInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // This replaces AInput's filters, including any maxLength from the layout, so only Done or
        // Enter report the value.
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Checks the text as it would be after the edit. "12,34" and "" pass; "12,345" and
                // "1.2.3" are refused.
                String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                return text.matches("\\d*([.,]\\d{0,2})?") ? null : "";
            }
        }});
    }
}
