/*
 * Tests the home screen after logging in as alice. Each drawer entry is opened by position and the
 * fragment or activity it shows is checked. The ticker bar must hold index tickers and keep its
 * rows when another TickerBarAdapter is built. Logout must start LogoutService and return to
 * login, and a session ended on the server must lead to a non-cancelable expiry dialog.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.fragment.*;
import com.nortara.mobileclient.intentservice.LogoutService;
import com.nortara.mobileclient.model.Ticker;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.ticker.TickerBarAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home after a login: drawer entries, ticker bar, logout and session expiry. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Every test needs the stub server; startStub ignores the bind error if it is already running.
     */
    @Before
    public void stub() throws Exception {
        startStub();
    }

    /**
     * Clicks a drawer row by position, idles the looper so the fragment transaction commits, and
     * returns whichever fragment now fills the content frame.
     */
    static Fragment open(ActivityHome home, int position) {
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void drawerShowsEachScreenTickerBarHoldsIndicesAndLogoutReturnsToLogin() {
        ActivityHome home = loginAs("alice", "alice123");
        ListView drawer = home.findViewById(R.id.drawer_list);
        RecyclerView bar = home.findViewById(R.id.ticker_bar);
        // alice's menu: Market Summary, IPO Subscriptions, Strategies between the fixed entries and settings.
        waitFor(() -> drawer.getCount() == 13 && bar.getAdapter() != null && bar.getChildCount() > 0);
        // The watchlist is the fragment shown by default before any drawer click.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WatchListFragment);
        String bar0 = texts(bar);
        assertTrue(bar0, bar0.contains("^SSEI") && bar0.contains("^SGMI"));
        // another bar of one ticker is built; this bar's rows bind again as they were
        new TickerBarAdapter(new ArrayList<>(List.of(new Ticker("^X", "1", "0", "0", "9", "OPEN", "0.00"))), 100);
        bar.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(bar0, texts(bar));

        // Positions 0 to 9 open fragments in this order; the last three positions all open
        // WebViewFragment.
        Class<?>[] screens = {WatchListFragment.class, PositionFragment.class, BalanceFragment.class, SearchFragment.class,
                TradingWebFragment.class, AccountOverviewFragment.class, TriggerAlertsFragment.class,
                WebViewFragment.class, WebViewFragment.class, WebViewFragment.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], open(home, i).getClass());
        }
        // Positions 10 and 11 start activities instead of replacing the fragment.
        open(home, 10);
        assertEquals(ActivitySettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        open(home, 11);
        assertEquals(ActivityAbout.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Position 12 is logout, which asks for confirmation first.
        open(home, 12);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.logout_confirm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = null;
        for (Intent next; (next = shadowOf(home).getNextStartedService()) != null; ) {
            service = next; // the last one; the login's ping comes first
        }
        assertEquals(LogoutService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("isLogout", false));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
        // Only CLEAR_TASK is required here, unlike the exact flag match in ChangePasswordTest.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void expiredSessionOnTheWatchlistAsksToLogOut() {
        ActivityHome home = loginAs("alice", "alice123");
        waitFor(() -> ((ListView) home.findViewById(R.id.watchListview)).getCount() > 0);
        // The server ends the session: the logout request through the app's own client and cookie.
        new ApiClient().fetchText(NortaRa.getInstance().getAccount().getEndpoint() + "/API/logoutUser.php");
        // Reopening the watchlist sends a request with the ended session, which must bring up the
        // expiry dialog.
        open(home, 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.sessionExpired), shadowOf(dialog).getMessage().toString());
        // Not cancelable, so the dialog can only be left through its button, which goes to login.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
