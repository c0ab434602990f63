/*
 * Defines what the application object offers its activities: idle-timeout control, an activity
 * stack that can be finished as a group, the current mode, a shared printer manager, and objects
 * that map screens, drawables and layouts.
 */
package ru.drarelor.merchant;

import android.app.Activity;

import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.IPrinterManager;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.view.AActivity;

public interface IApp {

    void updateTouchTime();

    void startScheduleKiller(AActivity activity);

    void startScheduleKiller(AActivity activity, long liveTime);

    void stopScheduleKiller(AActivity activity);

    void addToStack(Activity activity);

    /**
     * The given activity is left running while the rest of the stack is finished.
     */
    void kill(Activity butNotThisActivity);

    AppMode getCurrentMode();

    IPrinterManager getBluetoothDevice(String name, IBluetoothDeviceListener listener, Activity activity);
    void removeBluetoothDevice();

    IIntentCreator getIIntentCreator();
    IDrawableMapper getIDrawableMapper();
    ILayoutMapper getILayoutMapper();

    String getTrackId();
}
