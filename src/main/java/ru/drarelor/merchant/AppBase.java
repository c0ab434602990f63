/*
 * Base application class that sets up logging, crash handling and analytics at start and keeps
 * several kinds of process-wide state for its activities. onCreate records the version, installs a
 * crash handler that logs the stack trace and then passes the exception on, sends a startup event,
 * and, when a resource flag allows it, starts emergency background payment. PostMessageTask lists
 * are grouped by activity class, so that a task can be detached from a destroyed activity and
 * attached again to a new instance of the same class. Live activities are also tracked so they can
 * all be finished at once. The idle timeout is handled by a Killer, and one printer manager is
 * cached for the whole application.
 */
package ru.drarelor.merchant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.drarelor.api.APIErrorResult;
import ru.drarelor.lib.print.IBluetoothDeviceListener;
import ru.drarelor.lib.print.IPrinterManager;
import ru.drarelor.lib.print.PrinterManagerFabric;
import ru.drarelor.merchant.app.AppMode;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.common.ga.Analytics;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentTools;
import ru.drarelor.merchant.utils.scheduler.Killer;
import ru.drarelor.merchant.utils.updateapp.BuildVersion;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.PostMessageTask;

public abstract class AppBase extends Application implements IApp {
    /**
     * Keyed by the activity's canonical class name rather than by instance, so a recreated
     * activity of the same class finds the tasks its predecessor registered.
     */
    private Map<String, List<PostMessageTask>> mActivityTaskMap = new HashMap<>();
    /**
     * Keyed by the activity's hashCode as a string; an activity stays here until kill excludes it
     * or the next addToStack finds it finishing.
     */
    private Map<String, Activity> activityMap = new HashMap<>();
    private Thread.UncaughtExceptionHandler mUEHandler;
    private Killer killer = new Killer();

    public static APIErrorResult lastError;

    @Override
    public AppMode getCurrentMode() {
        // A new Settings object is read on each call, so the returned mode is always the latest
        // stored value and is never cached here.
        Settings s = new Settings(getApplicationContext());
        return s.getAppMode();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log("App starting... " + getPackageName() + " " + SystemTools.getVersionName(this.getApplicationContext()));
        // Request code reads the version from this static field, so it must be set before any
        // request is built.
        RequestBase.versionName = SystemTools.getVersionName(this.getApplicationContext());

        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        // The opt-out flag is only logged, and startup goes on the same way whether it is true or
        // false.
        boolean optOutPreference = ga.getAppOptOut();
        Logger.log("optOutPreference " + optOutPreference);

        // Logs the trace, then hands the exception on to the previous default handler, so the
        // platform's usual crash handling still ends the process.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        mUEHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Log.d("2CAN", sw.toString());

                Logger.log(sw.toString());
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        };

        Thread.setDefaultUncaughtExceptionHandler(mUEHandler);
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(com.google.analytics.tracking.android.Logger.LogLevel.VERBOSE);

        Analytics.getInstance(getApplicationContext()).send("APP_STARTING");

        // Emergency payment starts only when the emergency_payment_available boolean resource is
        // true for this build.
        if (getResources().getBoolean(R.bool.emergency_payment_available)) {
            BgEmergencyPaymentTools.start(getApplicationContext());
        }

        // A missing package or any other failure here is only logged, so it cannot stop the
        // application from starting.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (pInfo == null) {
                Logger.log("pInfo is null!");
            } else {
                Logger.log(pInfo.packageName + ":" + System.currentTimeMillis() + ":" + pInfo.versionCode + ":" + pInfo.versionName);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    /**
     * Removes the first entry that is the same object as task from each class's list. When a list
     * becomes empty, its key is removed and the loop stops. The break is required because
     * iterating entrySet after HashMap.remove would throw ConcurrentModificationException. For
     * example, with {A:[t1,t2]}, removeTask(t1) leaves A:[t2], and removeTask(t2) then removes key
     * A.
     */
    public void removeTask(PostMessageTask task) {
        Logger.log("AppBase - removeTask");
        for (Map.Entry<String, List<PostMessageTask>> entry : mActivityTaskMap.entrySet()) {
            List<PostMessageTask> tasks = entry.getValue();
            for (int i = 0; i < tasks.size(); i++) {
                // Compares by reference with ==, not equals, so only that exact task instance
                // matches.
                if (tasks.get(i) == task) {
                    tasks.remove(i);
                    break;
                }
            }
            if (tasks.size() == 0) {
                mActivityTaskMap.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * Creates the class's list on first use. The same task can be added twice and then needs two
     * removeTask calls to disappear.
     */
    public void addTask(Context activity, PostMessageTask task) {
        Logger.log("AppBase - addTask");
        String key = activity.getClass().getCanonicalName();
        List<PostMessageTask> tasks = mActivityTaskMap.get(key);
        if (tasks == null) {
            tasks = new ArrayList<>();
            mActivityTaskMap.put(key, tasks);
        }

        tasks.add(task);
    }

    /**
     * Clears each task's activity reference so no task keeps a destroyed activity, but leaves the
     * tasks in the map so attach can hand them the next instance.
     */
    public void detach(Context activity) {
        List<PostMessageTask> tasks = mActivityTaskMap.get(activity.getClass().getCanonicalName());
        if (tasks != null) {
            for (PostMessageTask task : tasks) {
                task.setActivity(null);
            }
        }
    }

    /**
     * Gives each pending task of this activity's class the new instance, which is the other half
     * of detach.
     */
    public void attach(Activity activity) {
        List<PostMessageTask> tasks = mActivityTaskMap.get(activity.getClass().getCanonicalName());
        if (tasks != null) {
            for (PostMessageTask task : tasks) {
                task.setActivity(activity);
            }
        }
    }

    @Override
    public void updateTouchTime() {
        killer.updateTouchTime();
    }

    @Override
    public void startScheduleKiller(AActivity activity) {
        // Uses SystemTools.LIVE_TIME as the default timeout.
        startScheduleKiller(activity, SystemTools.LIVE_TIME);
    }

    @Override
    public void startScheduleKiller(AActivity activity, long liveTime) {
        // The touch time is reset first, so the timeout counts from this call rather than from an
        // earlier touch.
        updateTouchTime();
        killer.start(activity, liveTime);
    }

    @Override
    public void stopScheduleKiller(AActivity activity) {
        killer.stop(activity);
    }
    @Override
    public void addToStack(Activity activity) {
        // Activities that are already finishing are dropped before the new one is added. Removal
        // goes through the iterator so the loop over values stays valid.
        for (Iterator<Activity> it = activityMap.values().iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activityMap.put(activity.hashCode() + "", activity);
    }

    @Override
    /**
     * kill current stack activity
     * @param butNotThisActivity need not to kill this activity
     */
    public void kill(Activity butNotThisActivity) {

        // A null argument finishes every tracked activity. Otherwise the spared activity is taken
        // out of the map, so it is no longer tracked, and a later kill will not finish it unless
        // it is added again.
        if (butNotThisActivity != null) {
            String key = butNotThisActivity.hashCode() + "";
            Activity removeActivity = activityMap.get(key);

            if (removeActivity != null) {
                activityMap.remove(key);
            }
        }

        // Finished activities stay in the map until the next addToStack removes them as finishing.
        for (Activity activity : activityMap.values()) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Created lazily by getBluetoothDevice and set back to null by removeBluetoothDevice.
     */
    IPrinterManager printerManager;

    @Override
    public IPrinterManager getBluetoothDevice(String deviceName, IBluetoothDeviceListener listener, Activity activity) {
        // The manager is built only with the first deviceName. Later calls reuse it even if they
        // pass a different name, and only the listener and context are replaced. Calling
        // removeBluetoothDevice lets the next call create a new manager.
        if (printerManager == null) {
            printerManager = PrinterManagerFabric.createPrinterManager(deviceName, listener, activity);
        }

        printerManager.setOnPrinterListener(listener);
        printerManager.setContext(activity);

        return printerManager;
    }

    @Override
    public void removeBluetoothDevice() {
        printerManager = null;
    }

    @Override
    public void onTerminate() {
        Logger.log("onTerminate app " + getPackageName());
        super.onTerminate();
    }

    public boolean isHigherVersion(BuildVersion newVersion, boolean forceYes) {
        try {
            // Parses the installed versionName and lets newVersion decide whether it is higher.
            // Any failure is logged and gives false.
            BuildVersion oldVersion = new BuildVersion(getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName);
            return newVersion.isHigher(oldVersion, forceYes);
        } catch (Exception e) {
            Logger.log(e);
        }
        return false;
    }

    public String getVersion() {
        try {
            return getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // fall back to an empty version
        }
        return "";
    }
}
