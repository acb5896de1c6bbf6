/*
 * Checks LogoutService in two roles, with startStub() called and alice logged in. The ping intent
 * that the login started is run first, and its answer is read from the log. Then the watchlist
 * request is sent straight to the server to show that the session works, the last drawer entry's
 * logout is confirmed, and the logout intent is run, after which the same request is refused.
 * run() calls onHandleIntent on the test thread, so each request has finished before the next
 * line.
 */
package com.nortara.mobileclient.intentservice;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The ping the login starts and the logout request the home's logout starts. */
@RunWith(RobolectricTestRunner.class)
public class LogoutServiceTest {
    static void run(Intent intent) {
        Robolectric.buildIntentService(LogoutService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void pingsAfterLoginAndEndsTheSessionOnLogout() throws Exception {
        startStub();
        ActivityHome home = loginAs("alice", "alice123");
        String server = NortaRa.getInstance().getAccount().getEndpoint();
        Intent ping = shadowOf(home).getNextStartedService();
        // The default of true makes a missing extra fail, so the ping has to state isLogout=false
        // explicitly.
        assertFalse(ping.getBooleanExtra("isLogout", true));
        assertEquals(server, ping.getStringExtra("url"));
        run(ping);
        // The answer to the ping is the last line logged under the tag pinaa.
        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("pinaa");
        assertEquals("pinga OK", answers.get(answers.size() - 1).msg);

        String watchlist = server + "/API/MarketWatchSymbolsAPI.php";
        assertTrue(new ApiClient().fetchText(watchlist).startsWith("101,ACME"));
        ListView drawer = home.findViewById(R.id.drawer_list);
        // The drawer has 13 entries, and the logout is the last one, at position 12.
        waitFor(() -> drawer.getCount() == 13);
        drawer.performItemClick(null, 12, 12);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the work posted by the confirm button, so the logout service has
        // been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent logout = shadowOf(home).getNextStartedService();
        assertTrue(logout.getBooleanExtra("isLogout", false));
        run(logout);
        // The same request that answered with the watchlist before now gets the session error.
        assertEquals("Error:Invalid Session", new ApiClient().fetchText(watchlist));
    }
}
