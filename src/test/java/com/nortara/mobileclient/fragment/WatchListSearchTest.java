/*
 * Drives the home screen's watchlist under Robolectric, after startStub() and a login as alice, to
 * check the ticker dialog that tapping a row opens and the symbol search bar. Each test calls
 * open() first, which sets home and list and waits for the first rows. rows() and tap() build
 * every adapter view afresh, so they read and click rows whether or not the list has laid them
 * out. The tests tell a watchlist row ("^SSEI\n") from a search result row ("^SSEI SSE\n") by the
 * space and market symbol before the newline. watch() gives null whenever content_frame holds
 * another fragment, which is how the order buttons' switch away from the watchlist is detected.
 */
package com.nortara.mobileclient.fragment;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The watchlist's symbol search and its ticker dialog: add, remove, buy, sell, view quote. */
@RunWith(RobolectricTestRunner.class)
public class WatchListSearchTest {
    /**
     * Set by open(); a test must call open() before rows(), tap() or watch() use these fields.
     */
    private ActivityHome home;
    private ListView list;

    private void open() throws Exception {
        startStub();
        home = loginAs("alice", "alice123");
        list = home.findViewById(R.id.watchListview);
        // Waiting for a known row first means the watchlist has been filled before any test taps
        // or counts rows.
        waitFor(() -> rows().contains("ACME\n"));
    }

    private WatchListFragment watch() {
        // content_frame is where the home screen shows its current fragment; after a buy or sell
        // order it holds something else, and this method then returns null.
        Object shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return shown instanceof WatchListFragment ? (WatchListFragment) shown : null;
    }

    /** The text of every row of the list, scrolled into view or not. */
    private String rows() {
        StringBuilder out = new StringBuilder();
        // The adapter null check runs on every pass, so a list with no adapter yet gives an empty
        // string instead of throwing; getView with a null convertView builds a new view for each
        // position, including off-screen ones.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** Taps the row whose text starts with the given one and returns the ticker dialog it opens. */
    private AlertDialog tap(String start) {
        waitFor(() -> rows().contains(start));
        // There is no break, so every row whose text starts with the prefix is clicked; callers
        // end the prefix with a newline, or with the market symbol and a newline, so that one row
        // matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).startsWith(start)) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        // Only the latest dialog is returned, so if several rows matched, this is the one the last
        // click opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void removeFromOwnListThenSearchAndAddBack() throws Exception {
        open();
        // ^SSEI is ticker 1, a prefix of ACME's 101: only 1 leaves the polled tickers
        AlertDialog dialog = tap("^SSEI\n");
        // For a ticker already in the own list the add button is hidden, and the dialog offers
        // removal instead.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_add).getVisibility());
        dialog.findViewById(R.id.btn_removeFromWatchlist).performClick();
        waitFor(() -> "Removed from watchlist".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rows().contains("^SSEI"));
        WatchListFragment watch = watch();
        // The fragment's own state is checked as well as the rows, so a ticker that is no longer
        // shown but still in quotes fails the test.
        for (int i = 0; i < watch.quotes.size(); i++) {
            assertNotEquals("1", watch.quotes.get(i).tickerId);
        }
        // The selected tickers are compared as whole comma-separated items, so "101" is not taken
        // for "1".
        assertFalse(Arrays.asList(watch.selectedTickers.split(",")).contains("1"));
        // The other three of alice's tickers must still be selected, which shows that the removal
        // took out ticker 1 alone.
        assertTrue(Arrays.asList(watch.selectedTickers.split(",")).containsAll(Arrays.asList("101", "102", "105")));

        home.findViewById(R.id.imageSearch).performClick();
        EditText search = home.findViewById(R.id.searchEdittext);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Setting the text and then sending IME_ACTION_SEARCH does what the keyboard's search key
        // does; setting the text alone does not start a search in this test.
        search.setText("SSEI");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search result row shows the symbol with its market, hence the " SSE" in the prefix.
        dialog = tap("^SSEI SSE\n");
        assertEquals("^SSEI", ((TextView) dialog.findViewById(R.id.tv_symbol)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_placebuyorder).getVisibility());

        dialog.findViewById(R.id.btn_viewSummery).performClick();
        // The summary button starts ActivityNewQuote and passes the ticker id as a string extra;
        // for ^SSEI it is "1".
        Intent quote = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityNewQuote.class.getName(), quote.getComponent().getClassName());
        assertEquals("1", quote.getStringExtra("tickerId"));
        // Viewing the quote also dismisses the dialog, so the next step has to tap the result
        // again.
        assertFalse(dialog.isShowing());

        dialog = tap("^SSEI SSE\n");
        dialog.findViewById(R.id.btn_add).performClick();
        waitFor(() -> "Added to watchlist".equals(ShadowToast.getTextOfLatestToast()));
        // "^SSEI\n" only matches the watchlist form of the row, so both conditions together show
        // that the list is back to the watchlist with the new ticker and the old ones.
        waitFor(() -> rows().contains("^SSEI\n") && rows().contains("ACME\n"));
    }

    @Test
    public void tickerDialogBuysSellsAndViewsTheQuote() throws Exception {
        open();
        // The dialog for ACME shows its market symbol and its description, not its symbol alone.
        AlertDialog dialog = tap("ACME\n");
        assertEquals("SSE", ((TextView) dialog.findViewById(R.id.tv_market)).getText().toString());
        assertEquals("Acme Industries", ((TextView) dialog.findViewById(R.id.marketDesc)).getText().toString());
        dialog.findViewById(R.id.btn_viewSummery).performClick();
        Intent quote = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityNewQuote.class.getName(), quote.getComponent().getClassName());
        assertEquals("101", quote.getStringExtra("tickerId"));
        // The quote screen gets both the ticker id and the symbol to use as its title.
        assertEquals("ACME", quote.getStringExtra("titleSymbol"));

        // Each order button is pressed on a new dialog, because viewing the quote closed the
        // previous one.
        tap("ACME\n").findViewById(R.id.btn_placesellorder).performClick();
        // A sell order replaces the watchlist in content_frame, so watch() becoming null marks the
        // switch.
        waitFor(() -> watch() == null);
        // The order is sent as a URL on the home activity; the side is the last parameter, "sell"
        // or "buy".
        assertTrue(home.tradeUrl.endsWith("tickerId=101&side=sell"));

        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 0, 0);
        // The first drawer entry brings the watchlist back, and its ListView is a new view, so the
        // assignment inside the condition fetches list again each time the condition is checked.
        waitFor(() -> watch() != null && (list = home.findViewById(R.id.watchListview)) != null && rows().contains("ACME\n"));
        tap("ACME\n").findViewById(R.id.btn_placebuyorder).performClick();
        waitFor(() -> watch() == null);
        assertTrue(home.tradeUrl.endsWith("tickerId=101&side=buy"));
        WebView page = home.findViewById(R.id.tradeWebView);
        // The web view loads tradeUrl with further parameters after "&", so startsWith with the
        // "&" checks that the order URL is kept whole.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(home.tradeUrl + "&"));
    }

    @Test
    public void aSearchEndsBackOnTheWatchlist() throws Exception {
        open();
        // Both views belong to the activity and are fetched once, since the search bar is shown
        // and hidden rather than replaced.
        View bar = home.findViewById(R.id.rl_search);
        EditText search = home.findViewById(R.id.searchEdittext);
        // no match: the bar closes and the watchlist shows again
        home.findViewById(R.id.imageSearch).performClick();
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no match for "zzz" the bar is hidden (GONE, not merely INVISIBLE) and the list goes
        // back to the watchlist.
        waitFor(() -> bar.getVisibility() == View.GONE);
        waitFor(() -> texts(list).contains("ACME\n"));
        // back from the results: the watchlist, with the market list not dropped down
        home.findViewById(R.id.imageSearch).performClick();
        search.setText("bolt");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "BOLT SSE\n" is the result form; BOLT is also in alice's own list, so waiting for just
        // "BOLT" would not show that the results had arrived.
        waitFor(() -> texts(list).contains("BOLT SSE\n"));
        home.findViewById(R.id.imageSearchback).performClick();
        waitFor(() -> texts(list).contains("ACME\n"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A null popup passes too, since no popup created at all also means that none is showing.
        assertTrue(popup == null || !popup.isShowing());
    }
}
