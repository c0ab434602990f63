/*
 * Inflates its own layout into itself in the constructor, so both fields exist before any method
 * runs; every check reads the current field text anew and cleans it first, and getValues builds
 * contacts only from the fields that pass.
 */
package ru.drarelor.merchant.view.components.box.receipt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.components.box.Contact;

/**
 * Phone and e-mail fields of the e-receipt, checked by SystemTools; the phone is taken without
 * spaces, brackets and dashes.
 */
public class ReceiptBox extends LinearLayout implements IReceiptBox {

    private final EditText phoneInput;
    private final EditText emailInput;

    public ReceiptBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.receipt_box, this);
        phoneInput = (EditText) findViewById(R.id.phoneInput);
        emailInput = (EditText) findViewById(R.id.emailInput);
    }

    private String phone() {
        // Strips whitespace, brackets and dashes, so "(900) 12-34" becomes "9001234"; a plus sign
        // and the digits stay.
        return phoneInput.getText().toString().replaceAll("[\\s()-]", "");
    }

    private String email() {
        // Only the ends are trimmed; inner spaces stay and are left to checkEmail.
        return emailInput.getText().toString().trim();
    }

    @Override
    public void setPhone(String phone) {
        phoneInput.setText(phone);
    }

    @Override
    public void setEmail(String email) {
        emailInput.setText(email);
    }

    @Override
    public boolean phoneIsEmpty() {
        // Tested after cleaning, so a field holding only spaces or dashes counts as empty.
        return phone().length() == 0;
    }

    @Override
    public boolean phoneIsValid() {
        return SystemTools.checkPhone(phone());
    }

    @Override
    public boolean emailIsEmpty() {
        return email().length() == 0;
    }

    @Override
    public boolean emailIsValid() {
        return SystemTools.checkEmail(email());
    }

    @Override
    public Contact[] getValues() {
        // Always two slots, phone then e-mail; an invalid field leaves null in its slot rather
        // than shortening the array.
        return new Contact[]{
                phoneIsValid() ? new Contact(phone(), Contact.Type.SMS) : null,
                emailIsValid() ? new Contact(email(), Contact.Type.EMAIL) : null};
    }

    @Override
    public void setPhoneError(String error) {
        phoneInput.setError(error);
    }

    @Override
    public void setEmailError(String error) {
        emailInput.setError(error);
    }

    @Override
    public void phoneRequestFocus() {
        phoneInput.requestFocus();
    }

    @Override
    public void emailRequestFocus() {
        emailInput.requestFocus();
    }
}
