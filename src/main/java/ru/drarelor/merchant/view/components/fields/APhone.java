/*
 * Builds a horizontal row of a fixed "+7" label and an edit box that takes up the remaining width
 * and is limited to ten characters. getPhone puts "7" before the digits typed, and setValue strips
 * a leading country code so that the box holds only the local part. isValid checks the combined
 * length, and errors and focus go to the edit box rather than to the row.
 */
package ru.drarelor.merchant.view.components.fields;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Russian mobile phone field: a fixed "+7" and ten digits; getPhone gives the 11 digits
 * "7XXXXXXXXXX".
 */
public class APhone extends LinearLayout {

    private final EditText phone;

    public APhone(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TextView prefix = new TextView(context);
        prefix.setText("+7");
        addView(prefix, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        phone = new EditText(context);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // The limit counts characters, not digits, and phone input also allows symbols such as
        // '-'; getPhone removes these, so a full box can still give fewer than eleven digits.
        phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        addView(phone, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public String getPhone() {
        // Example: a box holding "916 123-45-67" gives "79161234567".
        return "7" + phone.getText().toString().replaceAll("\\D", "");
    }

    /**
     * Takes a number with or without the country code (7 or 8).
     */
    public void setValue(String value) {
        String d = value == null ? "" : value.replaceAll("\\D", "");
        // Example: "8 (916) 123-45-67" becomes "89161234567", which has 11 digits and starts with
        // 8, so it is cut to "9161234567". Digit strings of any other length are put in unchanged.
        if (d.length() == 11 && (d.startsWith("7") || d.startsWith("8"))) {
            d = d.substring(1);
        }
        phone.setText(d);
    }

    public boolean isValid() {
        // Because "7" is always added, this is true exactly when the box holds ten digits.
        return getPhone().length() == 11;
    }

    public void setError(String message) {
        phone.setError(message);
    }

    public void phoneRequestFocus() {
        phone.requestFocus();
    }
}
