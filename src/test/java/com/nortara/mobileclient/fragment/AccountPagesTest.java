/*
 * Opens drawer entries on alice's home screen and checks the URL each page's WebView loads from
 * the account's endpoint. page clicks an entry, runs the pending fragment work and checks the
 * fragment in content_frame, then returns its WebView. An entry of -1 skips the click, so page
 * inspects a fragment put there by something else. The test first waits for 13 drawer entries, so
 * that the server's menu items at positions 7 to 9 exist.
 */
package com.nortara.mobileclient.fragment;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account overview, triggers and alerts and the server's dynamic menu pages, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    static WebView page(ActivityHome home, int entry, Class<?> screen, int webViewId) {
        // A negative entry means no click, because the caller has already caused the fragment
        // change.
        if (entry >= 0) {
            ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, entry, entry);
        }
        // Fragment transactions run on the main looper, so it is idled before content_frame is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(screen, shown.getClass());
        return shown.getView().findViewById(webViewId);
    }

    @Test
    public void drawerPagesLoadTheServersUrls() throws Exception {
        startStub();
        ActivityHome home = loginAs("alice", "alice123");
        ListView drawer = home.findViewById(R.id.drawer_list);
        waitFor(() -> drawer.getCount() == 13);
        // Expected URLs are built from the logged-in account's endpoint, not from a fixed host.
        String server = NortaRa.getInstance().getAccount().getEndpoint();

        WebView overview = page(home, 5, AccountOverviewFragment.class, R.id.webViewAccountOverview);
        String url = server + "/Clients/AccountOverview.php?mobile=1&customerId=200101";
        assertEquals(url, shadowOf(overview).getLastLoadedUrl());
        // A failed load shows the message panel; its reload button loads the page again.
        shadowOf(overview).getWebViewClient().onReceivedError(overview, WebViewClient.ERROR_CONNECT, "", url);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_inner).getVisibility());
        assertEquals(home.getString(R.string.no_internet_connection), ((TextView) home.findViewById(R.id.tv_message)).getText().toString());
        home.findViewById(R.id.btn_reload).performClick();
        assertEquals(url, shadowOf(overview).getLastLoadedUrl());
        // A link on the overview opens in a page of its own.
        assertTrue(shadowOf(overview).getWebViewClient().shouldOverrideUrlLoading(overview, server + "/Clients/Statement.php?x=1"));
        WebView link = page(home, -1, WebViewFragment.class, R.id.tradeWebView);
        assertEquals(server + "/Clients/Statement.php?x=1", shadowOf(link).getLastLoadedUrl());

        WebView alerts = page(home, 6, TriggerAlertsFragment.class, R.id.tradeWebView);
        assertEquals(server + "/Clients/TriggersAlerts.php?mobile=1", shadowOf(alerts).getLastLoadedUrl());

        // The menu's URLs end in ".php", in "?" and in a query: each gets langId its own way.
        String[] menu = {"/Clients/MarketSummary.php?langId=2", "/Clients/IPO.php?langId=2",
                "/Clients/Strategies.php?customerId=200101&langId=2"};
        // Menu entry i sits at drawer position 7 + i, and every expected URL ends in langId=2. For
        // example, the third keeps its customerId query and adds "&langId=2".
        for (int i = 0; i < menu.length; i++) {
            WebView dynamic = page(home, 7 + i, WebViewFragment.class, R.id.tradeWebView);
            assertEquals(server + menu[i], shadowOf(dynamic).getLastLoadedUrl());
        }
    }
}
