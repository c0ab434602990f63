/*
 * Loads printer and device manager classes by name through reflection and instantiates them. Each
 * get…Constructor method resolves the class, checks that it implements the expected interface and
 * looks up a public constructor. Each create… method invokes that constructor; for printer
 * managers it then injects the listener and activity. No method here throws: every failure is
 * logged and turned into a null result, so callers must check for null.
 */
package ru.drarelor.lib.print;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Constructor;

import ru.drarelor.merchant.common.logger.Logger;

public class PrinterManagerFabric {

    /**
     * Returns the public no-argument constructor, or null if the class cannot be loaded, does not
     * implement IPrinterManager or lacks that constructor. Class.forName also runs the class's
     * static initialisation.
     */
    public static Constructor<?> getPrinterManagerConstructor(String printerManagerClass) {
        Constructor<?> constructor = null;
        Logger.log("getPrinterManagerConstructor - " + printerManagerClass);
        try {
            Class<?> clazz = Class.forName(printerManagerClass);
            if (IPrinterManager.class.isAssignableFrom(clazz)) {
                constructor = clazz.getConstructor();
            } else {
                // A class that loads but has the wrong type is logged as a ClassNotFoundException,
                // which is created only for the log and not thrown; the method still returns null.
                Logger.log(new ClassNotFoundException(printerManagerClass));
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return constructor;
    }

    public static Constructor<?> getDeviceManagerConstructor(String deviceManagerClass) {
        Constructor<?> constructor = null;

        Logger.log("getDeviceManagerConstructor - " + deviceManagerClass);
        try {
            Class<?> clazz = Class.forName(deviceManagerClass);
            if (IBluetoothDevice.class.isAssignableFrom(clazz)) {
                // Device managers must declare a public (IBluetoothDeviceListener, Context)
                // constructor. The Activity passed later fits because Activity is a Context.
                constructor = clazz.getConstructor(IBluetoothDeviceListener.class, Context.class);
            } else {
                Logger.log(new ClassNotFoundException(deviceManagerClass));
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return constructor;
    }

    public static IPrinterManager createPrinterManager(String printerManagerClass,
                                                       IBluetoothDeviceListener listener,
                                                       Activity context) {
        IPrinterManager printerManager = null;
        Logger.log("createPrinterManager - for class " + printerManagerClass);
        try {
            Constructor<?> constructor = getPrinterManagerConstructor(printerManagerClass);
            if (constructor != null) {
                // The cast cannot fail here because getPrinterManagerConstructor only returns
                // constructors of IPrinterManager types.
                printerManager = (IPrinterManager) constructor.newInstance();
                printerManager.setOnPrinterListener(listener);
                printerManager.setContext(context);
            }
        } catch (Exception e) {
            Logger.log(e);
            // A throwing constructor or setter resets the result to null, so a half-initialised
            // manager is never returned.
            printerManager = null;
        }

        return printerManager;
    }

    public static IBluetoothDevice createDeviceManager(String deviceManagerClass,
                                                       IBluetoothDeviceListener listener,
                                                       Activity context) {
        IBluetoothDevice deviceManager = null;
        Logger.log("createDeviceManager - for class " + deviceManagerClass);

        try {
            Constructor<?> constructor = getDeviceManagerConstructor(deviceManagerClass);
            if (constructor != null) {
                // No setters follow, unlike in createPrinterManager; listener and context go in
                // through the constructor instead.
                deviceManager = (IBluetoothDevice) constructor.newInstance(listener, context);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return deviceManager;
    }


}
