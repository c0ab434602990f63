/*
 * Declares the lifecycle of a Bluetooth-attached device: setup with an activity, a status call,
 * connecting and disconnecting from a settings string, and teardown.
 */
package ru.drarelor.lib.print;

import android.app.Activity;

public interface IBluetoothDevice {

    void setup(Activity context);

    void status();

    void tryConnect(String settings, String deviceManagerClass) throws Exception;

    void tryDisconnect(String settings, String deviceManagerClass) throws Exception;

    void destroy();

}
