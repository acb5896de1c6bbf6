/*
 * Checks the quote screen's gainers and losers page, opened for ACME after logging in. It reads
 * both lists and toggles the change column to volume and back. It then exercises the row dialog:
 * adding to the watchlist, first normally and then with a failing request; viewing a summary,
 * which moves the pager to the chosen ticker; and placing a buy order. The buy order finishes the
 * quote screen, so the home must be resumed by hand before it shows the trading ticket. The static
 * helpers read the fragment's package-visible views and lists directly.
 */
package com.nortara.mobileclient.fragment;

import static com.nortara.mobileclient.TestSupport.*;
import static com.nortara.mobileclient.activity.QuoteScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.model.GainersLosersItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The quote screen's gainers and losers page: both lists, the volume column and the row dialog. */
@RunWith(RobolectricTestRunner.class)
public class GainersLosersTest {
    /** The shown rows' change column, one a line, or the list's empty message. */
    static String shown(GainersLosersFragment page) {
        // A visible message means the list is empty, so the message text is returned in place of
        // rows. Callers match either form.
        if (page.messageView.getVisibility() == View.VISIBLE) {
            return page.messageView.getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < page.listView.getAdapter().getCount(); i++) {
            View row = page.listView.getAdapter().getView(i, null, page.listView);
            b.append(((TextView) row.findViewById(R.id.gl_change)).getText()).append('\n');
        }
        return b.toString();
    }

    static AlertDialog tapFirstRow(GainersLosersFragment page) {
        ListView list = page.listView;
        // Builds a fresh view of row 0 to pass as the clicked view; the dialog it opens is picked
        // up as the latest AlertDialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static GainersLosersFragment open(ActivityNewQuote quote) {
        // select is imported from QuoteScreenTest and is called with index 5 to reach this page.
        select(quote, 5);
        GainersLosersFragment page = page(quote, GainersLosersFragment.class);
        // Loading ends either with an adapter or with the empty message; waiting for both cases
        // avoids hanging on an empty list.
        waitFor(() -> page.listView.getAdapter() != null || page.messageView.getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void listsSwitchShowVolumeAndTheDialogAddsViewsAndBuys() throws Exception {
        startStub();
        ActivityHome home = loginAs("alice", "alice123");
        ActivityNewQuote quote = openQuote(home, "ACME");
        GainersLosersFragment page = open(quote);

        String gainers = shown(page);
        // The page may have no gainers, so either positive change lines or the empty message pass.
        assertTrue(gainers, gainers.matches("([0-9.]+\n)+|No gainers found"));
        // button22 switches to the losers list, whose change values all carry a leading minus.
        page.getView().findViewById(R.id.button22).performClick();
        String losers = shown(page);
        assertTrue(losers, losers.matches("(-[0-9.]+\n)+|No losers found"));
        ArrayList<GainersLosersItem> list = page.losersList;
        // With no losers, the test switches back to gainers, so that list.get(0) below is the item
        // behind the first shown row that tapFirstRow opens.
        if (list.isEmpty()) {
            page.getView().findViewById(R.id.button21).performClick();
            list = page.gainersList;
        }

        // the header switches the change column to the volume (thousands of units at the stub)
        page.changeTextView.performClick();
        waitFor(() -> page.changeTextView.getText().toString().equals("Volume"));
        // Each volume value ends in K or M, for example "12.5K".
        assertTrue(shown(page), shown(page).matches("([0-9.]+[KM]\n)+"));
        page.changeTextView.performClick();
        // The column is switched back to Change before the dialog steps; the test leaves the page
        // in Change for the rest of the run.
        waitFor(() -> page.changeTextView.getText().toString().equals("Change"));

        AlertDialog dialog = tapFirstRow(page);
        GainersLosersItem item = list.get(0);
        assertEquals(item.getSymbolAlias(), ((TextView) dialog.findViewById(R.id.tv_symbol)).getText().toString());
        dialog.findViewById(R.id.btn_add).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The ticker may already be in the watchlist, so either toast passes.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Added to watchlist|The ticker is already in the watchlist"));
        assertFalse(dialog.isShowing());
        // a request that fails gets the retry message
        NortaRa.getInstance().getAccount().setPort(1);
        tapFirstRow(page).findViewById(R.id.btn_add).performClick();
        String retry = quote.getString(R.string.pleaseTryAfterSomeTime);
        waitFor(() -> retry.equals(ShadowToast.getTextOfLatestToast()));
        // The real port is restored so the following steps reach the server again.
        NortaRa.getInstance().getAccount().setPort(PORT);

        tapFirstRow(page).findViewById(R.id.btn_viewSummery).performClick();
        // Viewing the summary moves the quote screen to the item's ticker: the pager shows
        // "<symbol> (SSE)", the action bar title and ActivityHome.selectedTickerId change, and the
        // first tab is selected.
        waitFor(() -> texts(quote.findViewById(R.id.pager)).contains(item.getSymbolAlias() + " (SSE)"));
        assertEquals(item.getSymbolAlias(), quote.getSupportActionBar().getTitle());
        assertEquals(item.getTickerId(), ActivityHome.selectedTickerId);
        assertEquals(0, ((TabLayout) quote.findViewById(R.id.tab_layout)).getSelectedTabPosition());

        // The page is opened again because the summary step left the pager on tab 0.
        GainersLosersFragment again = open(quote);
        // The ticker is read from whichever list is selected, so it matches the first shown row
        // the buy button acts on.
        String bought = (again.gainersSelected ? again.gainersList : again.losersList).get(0).getTickerId();
        tapFirstRow(again).findViewById(R.id.btn_placebuyorder).performClick();
        assertTrue(quote.isFinishing());
        // The quote screen finishes after the buy; resuming the home by hand is what makes it show
        // the TradingFragment with the buy ticket.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TradingFragment);
        WebView ticket = home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()
                .findViewById(R.id.tradeWebView);
        assertTrue(shadowOf(ticket).getLastLoadedUrl().startsWith(
                "http://localhost:8089/touch/trading.php?tickerId=" + bought + "&side=buy&"));
    }
}
