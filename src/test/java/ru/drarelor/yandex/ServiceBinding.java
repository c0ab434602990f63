package ru.drarelor.yandex;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test shadow (@Config(shadows = ServiceBinding.class)): bindService starts the app's Service as
 * Android does, with the caller's intent (so its extras, e.g. "MESSENGER", reach onBind); the
 * clients of a running service share it; the last unbind calls onUnbind (never onDestroy, which
 * ends the process in some services). Each test (a new Application) starts with none running.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceBinding extends ShadowContextImpl {

    /**
     * These maps are static and outlive one test, so they are emptied below when a new Application
     * appears.
     */
    private static final Map<ComponentName, IBinder> binders = new HashMap<>();
    private static final Map<ComponentName, Service> services = new HashMap<>();
    private static final Map<ServiceConnection, ComponentName> clients = new HashMap<>();
    private static Application app;

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
        // Robolectric makes a new Application for each test; stale services from the last one must
        // not be reused.
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            binders.clear();
            services.clear();
            clients.clear();
        }
        final ComponentName name = intent.getComponent();
        // Only the first bind creates the service; later clients get the same binder.
        if (!services.containsKey(name)) {
            try {
                // The caller's intent is given to the service and to onBind, so its extras are
                // seen there.
                Service s = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                services.put(name, s);
                binders.put(name, s.onBind(intent));
            } catch (ClassNotFoundException e) {
                // A component that names no loadable class is a test failure, not a false return.
                throw new AssertionError(e);
            }
        }
        clients.put(conn, name);
        final IBinder binder = binders.get(name);
        // Android calls onServiceConnected later, on the main thread, never inside bindService;
        // callers may rely on bindService having returned first.
        new Handler(Looper.getMainLooper()).post(() -> conn.onServiceConnected(name, binder));
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        ComponentName name = clients.remove(conn);
        // Only the last client of a service tears it down; unknown or repeated connections do
        // nothing.
        if (name != null && !clients.containsValue(name)) {
            binders.remove(name);
            // onUnbind gets no intent, so a service reading it there would fail.
            services.remove(name).onUnbind(null);
        }
    }
}
