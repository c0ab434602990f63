/*
 * Shows the splash layout after applying locale and orientation settings, then starts an update
 * check on a background thread and logs the screen size. The check reports back through
 * updateHandler: done(), or any exception thrown by the check, leads to enter(). enter() waits two
 * seconds and then routes to activation when no device id or PIN is set up, or to the PIN screen
 * otherwise. Pressing back ends the whole process.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.LocaleTools;
import ru.drarelor.merchant.utils.OrientationTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.updateapp.CheckUpdate;
import ru.drarelor.merchant.utils.updateapp.UpdateHandler;

public class SplashScreen extends Activity {

	/**
	 * Milliseconds enter() waits before navigating, so 2000 is two seconds.
	 */
	private static final long ENTER_DELAY = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleTools.setupDefault(this);
		OrientationTools.change(getActivity(), new Settings(getApplicationContext()));
		setContentView(R.layout.splash);

		
		// The check runs off the main thread; enter() is still used from here on failure because
		// it posts its work to a view.
		new Thread(new Runnable() {
            public void run() {
                checkUpdate();
            }
        }).start();

        Display display = getWindowManager().getDefaultDisplay();
        int w = 0, h = 0;
        // Before API 13 Display.getSize is unavailable, so the older getWidth/getHeight calls are
        // used.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB_MR2) {
            w = display.getWidth();
            h = display.getHeight();
        }else{
            Point size = new Point();
            display.getSize(size);
            w = size.x;
            h = size.y;
        }
        Logger.log("screen size " + w + ":" + h + ":" + SystemTools.getDensityName(getActivity()));
	}

    /**
     * Created as a field initializer, before onCreate runs; check4Update() re-enters
     * checkUpdate(), and done() moves on to the next screen.
     */
    UpdateHandler updateHandler = new UpdateHandler(getActivity()) {
        @Override
        public void check4Update() {
            checkUpdate();
        }

        @Override
        public void done() {
            enter();
        }
    };

	public void checkUpdate() {
		try {
            CheckUpdate.check4UpdateFix(getActivity(), true, updateHandler);
		} catch (Exception e) {
			Logger.log("checkUpdate error");
			Logger.log(e);
			enter();
		}
	}


	protected void enter() {
		// Posting through the mainBox view runs the navigation on the UI thread even when enter()
		// is called from the background thread.
		findViewById(R.id.mainBox).postDelayed(new Runnable() {
			public void run() {
				Settings settings = new Settings(getApplicationContext());
				// Activation is required when either the device id is missing or no PIN has been
				// set up; only when both exist does the PIN screen open.
				if (settings.getDeviceId() == null || !settings.isSetupPin()) {
					ViewLocator.goToActivation(getActivity(), true);
				}else{
					ViewLocator.goToPin(getActivity());
				}
			}
		}, ENTER_DELAY);
	}

	private Activity getActivity() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
	          case (KeyEvent.KEYCODE_BACK):
	                // Terminates the process outright instead of just finishing the activity.
	                System.exit(0);
	                result = true;
	                break;
	          default:
	                result = super.onKeyDown(keyCode, event);
	                break;
	        }
	        return result;
		
	}
}
