/*
 * Extends the activation form with five broker fields. The constructor passes the shared fields to
 * ActivationRequest, and toString appends the broker parameters after the parent's full string.
 */
package ru.drarelor.merchant.business.domain.secure;

/**
 * Activation that also carries the insurance broker's contact details.
 */
public class InsuranceActivationRequest extends ActivationRequest {
    public String insuranceBrokerFirstName;
    public String insuranceBrokerMiddleName;
    public String insuranceBrokerLastName;
    public String insuranceBrokerPhone;
    public String insuranceBrokerEmail;

    /**
     * The first six arguments go to the parent; the broker's first, middle and last names, phone
     * and email follow in that order.
     */
    public InsuranceActivationRequest(Integer account, int activationCode, String imei, String deviceModel, String version, String deviceId,
                                      String firstName, String middleName, String lastName, String phone, String email) {
        super(account, activationCode, imei, deviceModel, version, deviceId);
        this.insuranceBrokerFirstName = firstName;
        this.insuranceBrokerMiddleName = middleName;
        this.insuranceBrokerLastName = lastName;
        this.insuranceBrokerPhone = phone;
        this.insuranceBrokerEmail = email;
    }

    @Override
    public String toString() {
        // The parent's output comes first, so the broker parameters always end the form. Each
        // value passes through encode, as the parent's text fields do.
        return super.toString()
                + "&insuranceBrokerFirstName=" + encode(insuranceBrokerFirstName)
                + "&insuranceBrokerMiddleName=" + encode(insuranceBrokerMiddleName)
                + "&insuranceBrokerLastName=" + encode(insuranceBrokerLastName)
                + "&insuranceBrokerPhone=" + encode(insuranceBrokerPhone)
                + "&insuranceBrokerEmail=" + encode(insuranceBrokerEmail);
    }
}
