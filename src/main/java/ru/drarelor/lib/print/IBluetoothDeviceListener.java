/*
 * Callback for device operations that reports progress, a coded failure or success, each with a
 * message.
 */
package ru.drarelor.lib.print;

public interface IBluetoothDeviceListener {

    void inProgress(String message);

    void error(int errorCode, String errorMessage);

    void success(String message);

}
