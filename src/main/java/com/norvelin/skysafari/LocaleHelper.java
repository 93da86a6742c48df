package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the "use English" appearance setting: when it is on, activities get English resources
 * whatever the device language; otherwise they keep the device language.
 */
public class LocaleHelper {

    /**
     * Returns the context an activity attaches to. With the setting off the given context is
     * returned unchanged.
     */
    public static Context onAttach(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(Constants.USE_ENGLISH_LANGUAGE_KEY, false)) {
            return context;
        }
        Locale locale = new Locale("en");
        // The default locale is changed as well, so formatting and localized data paths follow the
        // same language as the resources.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * True when the language the process started with is English, so the setting has no effect.
     */
    public static boolean isSystemLocaleEnglish() {
        Locale systemLocale = SkySafariApp.getSystemLocale();
        if (systemLocale == null) {
            systemLocale = Locale.getDefault();
        }
        return systemLocale.getLanguage().equals(new Locale("en").getLanguage());
    }
}
