package ru.drarelor.merchant.view.components.box;

/**
 * A buyer's address for an e-receipt: an e-mail or a phone number for SMS.
 */
public class Contact {

    public enum Type {
        EMAIL, SMS
    }

    public String address;
    public Type type;

    public Contact(String address, Type type) {
        this.address = address;
        this.type = type;
    }

    public boolean isType(Type type) {
        // A null argument never matches, even when this contact's type is null too.
        return type != null && type.equals(this.type);
    }
}
