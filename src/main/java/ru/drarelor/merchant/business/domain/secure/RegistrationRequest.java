/*
 * Builds the merchant registration form from email, phone, password and source.
 */
package ru.drarelor.merchant.business.domain.secure;

import ru.drarelor.merchant.business.domain.RequestBase;

/**
 * Registers a new merchant; source names where the registration comes from.
 */
public class RegistrationRequest extends RequestBase {
    public String email;
    public String phone;
    public String pass;
    public String source;

    /**
     * No device credentials are passed to the base constructor.
     */
    public RegistrationRequest(String email, String phone, String pass, String source) {
        this.email = email;
        this.phone = phone;
        this.pass = pass;
        this.source = source;
    }

    @Override
    public String toString() {
        // Each value, the password included, passes through encode before it is appended.
        return super.toString()
                + "&email=" + encode(email)
                + "&phone=" + encode(phone)
                + "&pass=" + encode(pass)
                + "&source=" + encode(source);
    }
}
