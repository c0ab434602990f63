package ru.drarelor.merchant.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's language: the system one at start, and ru or en when the user switches.
 */
public class LocaleTools {

    public static void setupDefault(Activity activity) {
        setup(activity, Resources.getSystem().getConfiguration().locale);
    }

    public static void setup(Activity activity, Locale locale) {
        Locale.setDefault(locale);
        // Both the activity's and the application's resources are updated, so texts loaded through
        // either context follow the new language.
        for (Resources res : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * Puts the other language into the intent's "current_locale"; the screen applies it when it
     * is opened again.
     */
    public static void change(Activity activity) {
        String current = activity.getResources().getConfiguration().locale.getLanguage();
        // Only ru switches to en; any other language, en included, switches to ru.
        activity.getIntent().putExtra("current_locale", "ru".equals(current) ? "en" : "ru");
    }
}
