package ru.drarelor.merchant.view.pages.settings;

/**
 * A settings page that reloads its rows on start().
 */
public interface IUpdate {
    /**
     * Each call reloads the page's rows.
     */
    void start();
}
