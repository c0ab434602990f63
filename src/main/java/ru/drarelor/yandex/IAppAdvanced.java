/*
 * Extends IApp with a paired register and unregister call.
 */
package ru.drarelor.yandex;

import ru.drarelor.merchant.IApp;

public interface IAppAdvanced extends IApp {

    void register();
    void unregister();
}
