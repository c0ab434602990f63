package ru.drarelor.merchant.utils.scheduler;

import android.app.Activity;

import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.PaymentsProvider;

/**
 * Looks for authorised payments left without a signature and, when there are any, leads to the
 * screen that signs or cancels them.
 */
public class CheckNonSignedPayment {

    private static CheckNonSignedPayment instance;

    /**
     * Synchronized so two threads asking at once still share one instance.
     */
    public static synchronized CheckNonSignedPayment getInstance() {
        if (instance == null)
            instance = new CheckNonSignedPayment();
        return instance;
    }

    public void start(Activity activity) {
        int count = PaymentsProvider.getInstance(activity.getApplicationContext()).countNeedSign();
        Logger.log("CheckNonSignedPayment: " + count + " payment(s) need a signature");
        // With zero the current screen stays as it is.
        if (count > 0)
            ViewLocator.goToCheckNonSignedPayment(activity);
    }
}
