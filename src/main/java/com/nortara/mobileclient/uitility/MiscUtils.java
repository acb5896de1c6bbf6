/*
 * Holds stateless static helpers: number formatting, XML parsing, cache file names, error
 * messages, alerts and spinner popup sizing. The number formatters always use US symbols, so their
 * output can be read back after removing commas. Several helpers are used by ActivityHome's
 * loading code, namely parseXml and hashCacheKey.
 */
package com.nortara.mobileclient.uitility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.ServerConfig;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

public class MiscUtils {

    private static final String[] COMPACT_SUFFIXES = {"", "K", "M", "B", "T"};

    /**
     * A number of decimals ("2") gives at least min(decimals, 2) and at most decimals fraction
     * digits, so "100" shows a price as precise as it came; any other text is a DecimalFormat
     * pattern. US symbols, so callers can strip the commas and parse the text again.
     */
    public static DecimalFormat createDecimalFormat(String decimals) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        if (!decimals.matches("\\d+")) {
            return new DecimalFormat(decimals, symbols);
        }
        // Example: "3" allows 2 to 3 fraction digits, so 1.5 gives "1.50" and 1234.5678 gives
        // "1,234.568". "0" allows none, so 1234.5 is rounded to a whole number.
        int digits = Integer.parseInt(decimals);
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        format.setMinimumFractionDigits(Math.min(digits, 2));
        format.setMaximumFractionDigits(digits);
        return format;
    }

    /**
     * Formats a number given as text (commas allowed); text that is not a number is returned as
     * it is.
     */
    public static String formatNumber(DecimalFormat format, String value) {
        try {
            // Commas are removed before parsing, so "1,234.5" is read as 1234.5 and then
            // reformatted.
            return format.format(Double.parseDouble(value.replace(",", "")));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Shortens a value already in thousands to the power level, e.g. formatCompact(1234567, 0)
     * gives "1.23M".
     */
    public static String formatCompact(double value, int level) {
        // level is the suffix index of the unit the value is in. Each step divides by 1000 and
        // moves up one suffix, stopping below 1000 or at "T": with 2500 at level 1, the next step
        // has 2.5 at level 2 and gives "2.5M".
        if (Math.abs(value) < 1000 || level == COMPACT_SUFFIXES.length - 1) {
            return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US))
                    .format(value) + COMPACT_SUFFIXES[level];
        }
        return formatCompact(value / 1000, level + 1);
    }

    /**
     * Returns null when the text is null or not well-formed XML.
     */
    public static Document parseXml(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A file name for the cache of name on the account's server: the MD5 of both in hex.
     */
    public static String hashCacheKey(String name, ServerConfig account) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5")
                    .digest((name + "|" + account.getEndpoint()).getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads with leading zeros, so the name
            // is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this only wraps an unexpected failure.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The message for a WebViewClient error code: the connection ones read as no connection.
     */
    public static String errorMessage(int errorCode) {
        // Uses NortaRa's instance as the context for strings, so it can be called without an
        // activity.
        Context context = NortaRa.getInstance();
        // Host lookup, connect, timeout and I/O errors all read as no connection; every other code
        // gives the general error.
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_IO:
                return context.getString(R.string.no_internet_connection);
            default:
                return context.getString(R.string.general_error);
        }
    }

    public static void showSimpleAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Keeps a long drop-down list to half the screen height; the spinner's popup has no public
     * setter, so it is reached through its mPopup field.
     */
    public static void adjustSpinnerHeight(Spinner spinner, Context context, SpinnerAdapter adapter) {
        // Assumes every row is as tall as the first. With 100 px rows, 20 entries and a 1920 px
        // screen, 2000 exceeds 960, so the popup is limited to 960 px.
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        View row = adapter.getView(0, null, spinner);
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (row.getMeasuredHeight() * adapter.getCount() <= maxHeight) {
            return;
        }
        try {
            Class<?> type = spinner.getClass();
            Field field = null;
            // Walks up the class chain until some class declares mPopup. If none does, the type
            // becomes null, the next lookup throws, and the outer catch logs it and leaves the
            // height unchanged.
            while (field == null) {
                try {
                    field = type.getDeclaredField("mPopup");
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
            field.setAccessible(true);
            Object popup = field.get(spinner);
            // setHeight is looked up by name on the popup's runtime class, so any popup type that
            // has it will work.
            popup.getClass().getMethod("setHeight", int.class).invoke(popup, maxHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
