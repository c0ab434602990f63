package ru.drarelor.merchant.view.components.box.receipt;

import ru.drarelor.merchant.view.components.box.Contact;

/**
 * A box where the buyer's phone and e-mail for an e-receipt are entered.
 */
public interface IReceiptBox {

    void setPhone(String phone);

    void setEmail(String email);

    /**
     * Emptiness and validity are separate checks, so callers can tell a blank field from a wrong
     * one.
     */
    boolean phoneIsEmpty();

    boolean phoneIsValid();

    boolean emailIsEmpty();

    boolean emailIsValid();

    /**
     * The valid contacts: the phone (SMS) first, then the e-mail; a slot is null when its field is
     * not valid.
     */
    Contact[] getValues();

    void setPhoneError(String error);

    void setEmailError(String error);

    void phoneRequestFocus();

    void emailRequestFocus();
}
