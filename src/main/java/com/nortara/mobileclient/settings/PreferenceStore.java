/*
 * Reads and writes app settings in one private SharedPreferences file, always through the
 * application context. Each preference setter commits with apply, and the plain getters return a
 * fixed default when their key is absent. The username, customer name and password go through
 * StringCipher on the way in and out; an exception there is printed, and the getter then returns
 * null. The customer id and global flag live only in instance fields, and debug mode lives on
 * NortaRa, so none of the three are saved. getDeviceId reads an id from MediaDrm.
 */
package com.nortara.mobileclient.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.util.Base64;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.uitility.StringCipher;

import java.util.UUID;

/**
 * Saves the user preference into the shared preference.
 */
public class PreferenceStore {
    /**
     * Shared instance returned by getInstance, created on the first call. The in-memory customerId
     * and globalFlag belong to whichever instance a caller holds.
     */
    private static PreferenceStore instance;
    /**
     * Every method opens this file name. Changing it would leave all earlier settings in the old
     * file.
     */
    private static String prefsName = "nortara";
    /**
     * These key strings are what is stored on the device. Changing any of them makes existing
     * values read back as their defaults.
     */
    private static String rememberUsernameKey = "PREF_REMEMBER_USERNAME";
    private static String customerNameKey = "PREF_CUSTOMER_NAME";
    private static String rememberPasswordKey = "PREF_REMEMBER_PASSWORD";
    private static String localeKey = "PREF_LOCALE";
    /**
     * applyLanguage reads this flag to decide whether a language has already been applied, and it
     * writes this flag and the locale key together.
     */
    private static String localeFlagKey = "PREF_LOCALE_FLAG";
    private static String rememberServerKey = "PREF_REMEMBER_SERVER";
    private static String blinkingColorKey = "PREF_BLINCKING_COLOR";
    private static String showLogoKey = "showLogo";
    private String customerId;
    private boolean globalFlag;

    //get the main instance
    public static PreferenceStore getInstance() {
        // The instance is created on first use and reused after that.
        if (instance == null)
            instance = new PreferenceStore();
        return instance;
    }

    public PreferenceStore() {
    }

    public void setTheme(String theme, final Context c) {
        // Using the application context means no Activity is kept
        // by the preferences object.
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // getTheme reads the same "savedTheme" key and returns "White" when it has never been
        // written.
        spe.putString("savedTheme", theme);
        spe.apply();
    }

    public void setThick(Context c, boolean checked) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // The literal "isThik" must match the one in getThick exactly, or saved values are never
        // read back.
        spe.putBoolean("isThik", checked);
        spe.apply();
    }

    public void setCustomerId(String id) {
        // Held in memory only, so it is gone when the process ends.
        customerId = id;
    }

    public void setGlobalFlag(boolean global) {
        globalFlag = global;
    }

    public void setDebugMode(Boolean debug) {
        // Debug mode lives on NortaRa and is not persisted.
        NortaRa.getInstance().debugMode = debug;
    }

    public String getTheme(Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getString("savedTheme", "White");
    }

    public Boolean getThick(Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean("isThik", false);
    }

    public Boolean getShowLogo(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(showLogoKey, false);
    }

    public Boolean getBlinkingColor(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(blinkingColorKey, false);
    }

    public void setShowLogo(final Context c, boolean showLogo) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(showLogoKey, showLogo);
        spe.apply();
    }

    public void setChangeCount(final Context c, int mCount) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // getChangeCount returns 0 until this key is first written.
        spe.putInt("ChangeCount", mCount);
        spe.apply();
    }

    public void setBlinkingColor(Boolean isLight, final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(blinkingColorKey, isLight);
        spe.apply();
    }

    public void setMarketId(final Context c, String marketId) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // The market id is stored as a string, and getMarketId returns "0" when it is missing.
        spe.putString("MarketId", marketId);
        spe.apply();
    }

    public void setHostWatch(final Context c, String hostWatch) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("HostWatch", hostWatch);
        spe.apply();
    }

    //save language
    public void setLanguage(String text, final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // LanguageHelper passes the display name shown in its dialog, and getLanguage returns
        // "English" when nothing has been saved.
        spe.putString("savedLanguage", text);
        spe.apply();
    }

    public void setIndex(final Context c, int index) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("Index", index);
        spe.apply();
    }

    public void setRememberedPassword(final String password,final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        try {
            // A null password removes the key. If encryption throws, this key is not written and
            // the old stored value remains; apply then commits an editor with no change.
            spe.putString(rememberPasswordKey, password == null ? null : StringCipher.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        spe.apply();
    }

    public void setRememberedUsername(final String username, final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        try {
            spe.putString(rememberUsernameKey, StringCipher.encrypt(username));
        } catch (Exception e) {
            e.printStackTrace();
        }
        spe.apply();
    }

    public String getRememberedUsername(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String value = null;
        try {
            // When the key is absent, null is passed to decrypt; any exception from decrypt leaves
            // the result null.
            value = StringCipher.decrypt(sp.getString(rememberUsernameKey, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setCustomerName(String customerName, final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        try {
            spe.putString(customerNameKey, StringCipher.encrypt(customerName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        spe.apply();
    }

    public void setRememberedServer(final String server, final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // The server is stored without StringCipher and read back with an empty-string default.
        spe.putString(rememberServerKey, server);
        spe.apply();
    }

    public void setLocale(boolean value,final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(localeKey, value);
        spe.apply();
    }

    public void setLocaleFlag(boolean value, Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(localeFlagKey, value);
        spe.apply();
    }

    public int getChangeCount(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getInt("ChangeCount", 0);
    }

    public String getMarketId(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The default is the string "0", not a number.
        return sp.getString("MarketId", "0");
    }

    public String getHostWatch(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // An empty string means no host watch value has been saved.
        return sp.getString("HostWatch", "");
    }

    public String getLanguage(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getString("savedLanguage", "English");
    }

    public String getRememberedServer(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getString(rememberServerKey, "");
    }

    public boolean getLocale(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(localeKey, false);
    }

    public boolean getLocaleFlag(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sp.getBoolean(localeFlagKey, false);
    }

    public String getCustomerName(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String value = null;
        try {
            // Reads the value setCustomerName encrypted; a missing key or a decrypt exception
            // gives null.
            value = StringCipher.decrypt(sp.getString(customerNameKey, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getRememberedPassword(final Context c) {
        SharedPreferences sp = c.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String value = null;
        try {
            // As with the other encrypted keys, an exception here makes the method return null
            // rather than fail.
            value = StringCipher.decrypt(sp.getString(rememberPasswordKey, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Opens a MediaDrm for the scheme in m_widevine_uuid, reads its "deviceUniqueId" byte
     * property, and Base64-encodes it. If the scheme is not supported, the empty string is
     * returned. Base64.DEFAULT wraps long output and ends with a newline, so the returned id
     * carries a trailing line break.
     */
    public String getDeviceId() {
        String id = "";
        try {
            UUID m_widevine_uuid = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
            MediaDrm widevine = new MediaDrm(m_widevine_uuid);

            id = Base64.encodeToString(widevine.getPropertyByteArray("deviceUniqueId"), Base64.DEFAULT);
            // Release is called only after the bytes have been read and encoded.
            widevine.release();

        } catch (UnsupportedSchemeException e) {
        }

        return id;
    }

    public String getCustomerId() {
        // Returns null until setCustomerId has been called in this process.
        return customerId;
    }

    public boolean getGlobalFlag() {
        // The flag is false in a new instance until setGlobalFlag is called, and it is not saved.
        return globalFlag;
    }

    public Boolean getDebugMode() {
        // Reads the same NortaRa field that setDebugMode writes.
        return NortaRa.getInstance().debugMode;
    }
}
