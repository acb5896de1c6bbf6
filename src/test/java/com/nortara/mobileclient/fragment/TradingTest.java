/*
 * Checks the pages the home shows in its content frame as web views. It checks the drawer's
 * trading page, and a buy ticket opened from the quote screen's trade button. For that path the
 * quote activity is built by hand and the home is paused and resumed around it. It also checks a
 * position ticket opened directly through openOrderTicket. loaded() asserts which fragment is
 * shown and returns the URL its web view last loaded.
 */
package com.nortara.mobileclient.fragment;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.theme.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The trading page from the drawer and the order tickets the home opens. */
@RunWith(RobolectricTestRunner.class)
public class TradingTest {
    static String loaded(ActivityHome home, Class<?> screen) {
        // Idling first commits pending fragment changes, so the lookup sees the screen just
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(screen, shown.getClass());
        return shadowOf((WebView) shown.getView().findViewById(R.id.tradeWebView)).getLastLoadedUrl();
    }

    @Test
    public void tradingPageAndOrderTicketsFromTheQuoteScreenAndPositions() throws Exception {
        startStub();
        ActivityHome home = loginAs("alice", "alice123");
        String server = NortaRa.getInstance().getAccount().getEndpoint();
        // Every loaded page ends with the current theme name.
        String tail = "&theme=" + ThemeHelper.getThemeName(home);

        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 4, 4);
        // Drawer position 4 loads the manage-orders page for customer 200101.
        assertEquals(server + "/touch/ManageOrders.php?mobile=1&customerId=200101" + tail, loaded(home, TradingWebFragment.class));

        // The watchlist's first row (ACME, 101): view its quote, then the quote screen's trade button.
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = home.findViewById(R.id.watchListview);
        // Both the count and laid-out children are needed, because the click below passes child 0
        // as the clicked view.
        waitFor(() -> rows.getCount() > 0 && rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_viewSummery).performClick();
        Intent quoteIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityNewQuote.class.getName(), quoteIntent.getComponent().getClassName());
        // The started intent is only recorded, so the quote activity is built from it by hand.
        ActivityNewQuote quote = Robolectric.buildActivity(ActivityNewQuote.class, quoteIntent).setup().get();
        // The home is paused while the quote screen is in front and resumed after the trade button
        // finishes it; the resume is what makes the home load the ticket.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        quote.findViewById(R.id.menu_item_trade).performClick();
        assertTrue(quote.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        String ticket = server + "/touch/trading.php?tickerId=101&side=buy";
        // The ticket is the trading page with tickerId 101 and side=buy.
        assertEquals(ticket, home.tradeUrl);
        // The loaded URL adds &deviceId= and more to the ticket, and ends with the theme and
        // customerId.
        assertTrue(loaded(home, TradingFragment.class).startsWith(ticket + "&deviceId="));
        assertTrue(loaded(home, TradingFragment.class).endsWith(tail + "&customerId=200101"));
        // After the ticket has been shown on resume, no order is left pending.
        assertFalse(ActivityHome.orderPending);

        // A position's ticket carries the sub-user, custodian and quantity.
        home.openOrderTicket("103", false, "1", "10", "50");
        assertEquals(server + "/touch/trading.php?tickerId=103&side=sell&subUserId=1&custodianId=10&quantity=50", home.tradeUrl);
        assertTrue(loaded(home, TradingFragment.class).startsWith(home.tradeUrl + "&deviceId="));
    }
}
