/*
 * Keeps one static locale that two apply methods write into configurations: one as an activity
 * override, one into a context's resources. setLocale must run first, because both methods read
 * the stored field.
 */
package com.nortara.mobileclient.uitility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.util.Locale;

/**
 * Holds the app's chosen locale (set by NortaRa.setArabic) and applies it to the application's
 * resources and to each activity.
 */
public class LocaleUtils {
    private static Locale locale;

    public static void setLocale(Locale value) {
        locale = value;
        // Also changes the JVM-wide default, which String.format and other locale-sensitive calls
        // use.
        Locale.setDefault(value);
    }

    /**
     * Must run before the activity's resources are first used; BaseActivity calls it from its
     * constructor.
     */
    public static void applyLocaleOverride(ContextThemeWrapper activity) {
        Configuration config = new Configuration();
        config.setLocale(locale);
        activity.applyOverrideConfiguration(config);
    }

    public static void applyLegacyLocale(Context context, Configuration configuration) {
        // Copies the configuration it is given, so that object is not changed, before updating the
        // context's resources in place.
        Configuration config = new Configuration(configuration);
        config.setLocale(locale);
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
