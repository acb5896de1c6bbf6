/*
 * Checks what picking a server on the login screen changes. It looks at the logo, whether the
 * market-watch button shows, whether the real/game switch is enabled, and the server's welcome
 * alert. Logos are told apart by the colour of their top-left pixel, so bitmaps are drawn in
 * native graphics mode. alertsFor counts every dialog shown since the start, so the counts show
 * how often each alert appeared.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Picking a server: its logo, the market-watch button and the real/game switch per its flags, its alert once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerPickTest {

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The alerts shown so far whose message names the server. */
    private static int alertsFor(String server) {
        int count = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a message view are skipped. The match is on "Welcome to ", then the
            // server name, then a full stop.
            if (d.findViewById(android.R.id.message) != null && message(d).startsWith("Welcome to " + server + ".")) {
                count++;
            }
        }
        return count;
    }

    private static int logoColour(ImageView logo) {
        // The logo is set after the pick, so its pixel is read only once a BitmapDrawable is in
        // place.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        return bitmap.getPixel(0, 0);
    }

    private static void pick(ActivityLogin login, String server) {
        Spinner servers = login.findViewById(R.id.spnServer);
        // There is no break, so if names repeat, the last matching entry is the one selected.
        for (int i = 0; i < servers.getAdapter().getCount(); i++) {
            if (((ServerConfig) servers.getAdapter().getItem(i)).getName().equals(server)) {
                servers.setSelection(i);
            }
        }
        waitFor(() -> true);
    }

    @Test
    public void pickShowsTheServersLogoFlagsAndItsAlertOnce() throws Exception {
        startStub();
        ActivityLogin login = openLogin("- Select server -");
        // The first server picked brings its server's alert (the stub's localhost is Stub Exchange).
        waitFor(() -> alertsFor("Stub Exchange") == 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        pick(login, "Stub Exchange");
        ImageView logo = login.findViewById(R.id.imgLogo);
        int exchangeLogo = logoColour(logo);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnMarketWatch).getVisibility());
        assertTrue(login.findViewById(R.id.lottieSwitch).isEnabled());

        pick(login, "Stub Broker");
        waitFor(() -> alertsFor("Stub Broker") == 1);
        // A different logo gives a different corner pixel. The broker also hides the market-watch
        // button and disables the switch.
        assertNotEquals(exchangeLogo, logoColour(logo));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.btnMarketWatch).getVisibility());
        assertFalse(login.findViewById(R.id.lottieSwitch).isEnabled());
        // Same host as the first pick: its alert was already shown.
        assertEquals(1, alertsFor("Stub Exchange"));
    }
}
