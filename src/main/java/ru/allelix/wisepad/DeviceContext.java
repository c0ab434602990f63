/*
 * Keeps one WisePadController and its listener for the whole process, created on first use from
 * the given context. Each getWisePadController call replaces the messenger the listener holds, so
 * the listener has only the messenger passed last. getListener throws until getWisePadController
 * has run once.
 */
package ru.allelix.wisepad;

import android.content.Context;
import android.os.Messenger;

import com.bbpos.wisepad.WisePadController;

import ru.drarelor.merchant.common.logger.Logger;

public class DeviceContext {
	private static WisePadControllerListener listener = null;
	private static WisePadController wisePadController = null;

	private static void init(Context applicationContext) {
		if (listener == null) {
			Logger.log("DeviceContext init");
			listener = new WisePadControllerListener(applicationContext, null);
			wisePadController = WisePadController.getInstance(applicationContext, listener);
			listener.setWisePadController(wisePadController);
		}
	}

	public static WisePadController getWisePadController(Context applicationContext, Messenger outMessenger) {
		init(applicationContext);
		listener.setOutMessenger(outMessenger);
		return wisePadController;
	}

	public static WisePadControllerListener getListener() throws Exception {
		if (listener == null) {
			throw new Exception("Need init WisePadController");
		}
		return listener;
	}
}
