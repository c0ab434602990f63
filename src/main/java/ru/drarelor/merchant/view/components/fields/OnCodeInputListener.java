package ru.drarelor.merchant.view.components.fields;

/**
 * Told the value of a code input once the user has entered it.
 */
public interface OnCodeInputListener {
    /**
     * Can be called more than once for the same input.
     */
    void onChanged(String value);
}
