package ru.drarelor.merchant.view.components.fields;

/**
 * A code input (PIN, activation code, contract number).
 */
public interface IInput {

    String getValue();

    /**
     * The listener gets the trimmed value when the input is complete.
     */
    void setCodeInputListener(OnCodeInputListener listener);

    void clear();

    void focus();

    void setWrong(String message);
}
