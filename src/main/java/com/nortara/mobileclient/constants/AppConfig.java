/*
 * Holds app-wide settings as static fields that can be changed at runtime: colors, demo login
 * values, language ids and a market type. It also holds two fixed decimal patterns for percent
 * values.
 */
package com.nortara.mobileclient.constants;

import android.graphics.Color;

public class AppConfig {
    public static int primaryColor = Color.RED;
    public static int secondaryColor = -15429608;
    public static String defaultUsername = "demo_user";
    public static String defaultPassword = "YOUR_DEMO_PASSWORD";
    public static boolean demoMode = false;
    public static String defaultLangId = "2";
    public static String defaultSecondLangId = "3";
    public static String marketType = "MKT";
    // Percent patterns for the position adapters; the callers append the "%" sign.
    public static final String CHANGE_PERCENT_FORMAT = "#,##0.00";
    /**
     * This is the same pattern as the change percent, so both show two decimals with grouping, for
     * example 1234.5 as 1,234.50.
     */
    public static final String GAIN_PERCENT_FORMAT = "#,##0.00";
}
