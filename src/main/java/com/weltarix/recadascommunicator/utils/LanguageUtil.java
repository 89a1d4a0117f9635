package com.weltarix.recadascommunicator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language: English or simplified Chinese, kept in SharedPreferences.
 */
public class LanguageUtil {

    private static final String PREFS_NAME = "language_setting";
    private static final String KEY_LANGUAGE = "language";

    private static final String ENGLISH = "en";
    private static final String CHINESE = "zh_CN";

    /**
     * The chosen locale, never null. Chinese is the constant Locale.SIMPLIFIED_CHINESE itself, so
     * callers may compare with ==. With nothing stored, the system locale decides.
     */
    @SuppressWarnings("deprecation")
    public static Locale getLanguageSetting(Context context) {
        String language = null;
        if (context != null) {
            language = prefs(context).getString(KEY_LANGUAGE, null);
        }
        if (CHINESE.equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if (ENGLISH.equals(language)) {
            return Locale.ENGLISH;
        }
        Locale system = Resources.getSystem().getConfiguration().locale;
        if (system != null && Locale.CHINESE.getLanguage().equals(system.getLanguage())) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return Locale.ENGLISH;
    }

    /**
     * Switches to "en" or "zh_CN"; persist stores the choice for later starts.
     */
    public static void changeAppLanguage(Context context, String language, boolean persist) {
        if (persist) {
            prefs(context).edit().putString(KEY_LANGUAGE, CHINESE.equals(language) ? CHINESE : ENGLISH).apply();
        }
        applyLocale(context, CHINESE.equals(language) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
    }

    /**
     * Applies the stored locale to the context's resources.
     */
    public static void initAppLanguage(Context context) {
        applyLocale(context, getLanguageSetting(context));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void applyLocale(Context context, Locale locale) {
        updateResources(context.getResources(), locale);
        // The application's resources follow too: activities are based on the application.
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            updateResources(app.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
