/*
 * Application entry point for this build. On start it may prepare the WisePad card-reader
 * controller, and it registers a network receiver. It hands the intent creator and mappers to
 * shared code through AppBase overrides, each created lazily and cached.
 */
package ru.drarelor.yandex;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ru.allelix.wisepad.DeviceContext;
import ru.drarelor.merchant.AppBase;
import ru.drarelor.merchant.IDrawableMapper;
import ru.drarelor.merchant.IIntentCreator;
import ru.drarelor.merchant.ILayoutMapper;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.NetworkConnectionReceiver;

public class App extends AppBase {
    private IIntentCreator intentCreator;
    private IDrawableMapper drawableMapper;
    private ILayoutMapper layoutMapper;

    @Override
    public void onCreate() {
        super.onCreate();

        // The WisePad controller is created up front only when the saved reader type equals the
        // WisePad value.
        if (ReaderType.BBpos_WisePad.value() == new Settings(getApplicationContext()).getReaderType())
            DeviceContext.getWisePadController(getApplicationContext(), null);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The same receiver hears both connectivity changes and a custom action whose name is
        // built from the application context.
        intentFilter.addAction(NetworkConnectionReceiver.ACTION_START_SIGN_SEND(getApplicationContext()));
        registerReceiver(new NetworkConnectionReceiver(), intentFilter);
    }

    @Override
    public String getTrackId() {
        return null;
    }

    @Override
    public IIntentCreator getIIntentCreator() {
        // Each getter builds its object on first call and returns that same instance afterwards.
        if (intentCreator == null)
            intentCreator = new IntentCreator();
        return intentCreator;
    }

    @Override
    public IDrawableMapper getIDrawableMapper() {
        if (drawableMapper == null)
            drawableMapper = new DrawableMapper();
        return drawableMapper;
    }

    @Override
    public ILayoutMapper getILayoutMapper() {
        if (layoutMapper == null)
            layoutMapper = new LayoutMapper();
        return layoutMapper;
    }
}
