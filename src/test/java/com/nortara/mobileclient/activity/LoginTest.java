/*
 * Drives the login screen against the stub server. A good login finishes the screen, opens home
 * with a full account and starts LogoutService as a ping without the logout flag; the ping is then
 * run to check that it reaches the server with the session. Input checks show toasts or an alert.
 * The market-watch button logs in view-only, so the ticker dialog hides trading and watchlist
 * buttons. The static helpers at the end wrap clicking, typing, waiting for the home intent and
 * finding a shown alert.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.intentservice.LogoutService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login with its checks, the ping it starts and the market-watch demo login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void stub() throws Exception {
        startStub();
    }

    @Test
    public void loginStartsThePingAndOpensHome() {
        ActivityLogin login = openLogin("Stub Exchange");
        type(login, "alice", "alice123");
        click(login, R.id.btnLogin);
        Intent home = waitForHome(login);
        assertTrue(login.isFinishing());
        // A real login is not view-only, in contrast with the market-watch login below.
        assertFalse(NortaRa.getInstance().getAccount().isViewOnly());

        Intent ping = shadowOf(login).getNextStartedService();
        assertEquals(LogoutService.class.getName(), ping.getComponent().getClassName());
        // A default of true makes the assertion fail when the extra is missing, so the ping must
        // carry an explicit false.
        assertFalse(ping.getBooleanExtra("isLogout", true));
        assertEquals("http://localhost:" + PORT, ping.getStringExtra("url"));
        // The ping carries the session cookie of the login: the server knows the user's account.
        Robolectric.buildService(LogoutService.class, ping).create().startCommand(0, 1);
        // The service reports its result in the log under this tag; its first entry must be the
        // success message.
        waitFor(() -> !ShadowLog.getLogsForTag("pinaa").isEmpty());
        assertEquals("pinga OK", ShadowLog.getLogsForTag("pinaa").get(0).msg);

        ActivityHome shown = Robolectric.buildActivity(ActivityHome.class, home).setup().visible().get();
        ListView rows = shown.findViewById(R.id.watchListview);
        // Home must load watchlist rows, which shows the session works for later requests.
        waitFor(() -> rows.getCount() > 0);
    }

    @Test
    public void loginChecks() {
        ActivityLogin login = openLogin("Stub Exchange");
        type(login, "", "alice123");
        click(login, R.id.btnLogin);
        assertEquals("Please enter the user name", ShadowToast.getTextOfLatestToast());

        type(login, "alice", "");
        click(login, R.id.btnLogin);
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());

        type(login, "alice", "wrong");
        click(login, R.id.btnLogin);
        // A wrong password is only refused by the server, so the test waits for its alert.
        waitFor(() -> alertShown("Invalid user name or password"));

        // Index 0 is the placeholder, so this checks the no-server case with otherwise valid
        // input.
        login.<Spinner>findViewById(R.id.spnServer).setSelection(0);
        type(login, "alice", "alice123");
        click(login, R.id.btnLogin);
        assertEquals("No server selected", ShadowToast.getTextOfLatestToast());
        // None of the failed attempts may have started a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void marketWatchLogsInAsTheDemoSession() {
        ActivityLogin login = openLogin("Stub Exchange");
        View marketWatch = login.findViewById(R.id.btnMarketWatch);
        assertEquals(View.VISIBLE, marketWatch.getVisibility());
        click(login, R.id.btnMarketWatch);
        Intent home = waitForHome(login);
        assertTrue(NortaRa.getInstance().getAccount().isViewOnly());

        // The demo user's watchlist; its ticker dialog offers no trading and no watchlist editing.
        ActivityHome shown = Robolectric.buildActivity(ActivityHome.class, home).setup().visible().get();
        ListView rows = shown.findViewById(R.id.watchListview);
        waitFor(() -> texts(rows).contains("ACME"));
        // Finds the visible row holding ACME; child indexes count only on-screen rows, which match
        // positions while the list is unscrolled.
        int row = 0;
        while (!texts(rows.getChildAt(row)).contains("ACME")) {
            row++;
        }
        rows.performItemClick(rows.getChildAt(row), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("ACME"));
        // Buying, selling, adding and removing from the watchlist must all be gone for a view-only
        // account.
        for (int id : new int[]{R.id.btn_placebuyorder, R.id.btn_placesellorder, R.id.btn_add, R.id.btn_removeFromWatchlist}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
    }

    /** Clicks and lets the main looper run (Butter Knife takes one click a looper turn). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    static void type(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edt_Username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_Password)).setText(password);
    }

    /** Waits for the login screen to start the home screen and returns its intent. */
    static Intent waitForHome(Activity login) {
        Intent[] home = new Intent[1];
        waitFor(() -> {
            // Unlike openHome in TestSupport, this reads one intent each poll and returns the
            // intent instead of building the activity.
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ActivityHome.class.getName())) {
                home[0] = next;
            }
            return home[0] != null;
        });
        return home[0];
    }

    static boolean alertShown(String message) {
        // Looks at every shown dialog, not just the latest, and counts only one that is still
        // showing with exactly this message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).equals(message)) {
                return true;
            }
        }
        return false;
    }
}
