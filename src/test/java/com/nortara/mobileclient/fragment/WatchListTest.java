/*
 * Checks the watchlist fragment under Robolectric after a login as alice: her own list, a chosen
 * market's list, the price polling that updates both, the up and down marks on changed prices, and
 * the column layouts. open() sets home, watch and list and waits for the first rows. poll() moves
 * the main looper past the refresh timer and waits for the loading dot to clear, and the tests
 * call it in loops because one poll need not change any shown price. row() and pickMarket() search
 * views that their adapters build afresh. The tests read the fragment's fields quotes,
 * priceQuoteTask and refreshState directly, which only works from this package.
 */
package com.nortara.mobileclient.fragment;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.constants.AppConfig;
import com.nortara.mobileclient.model.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The watchlist: own and market lists, price polling with its change marks, the layouts. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
    private ActivityHome home;
    private WatchListFragment watch;
    private ListView list;

    /** Logs in as alice, whose home opens on her own watchlist. */
    private void open() throws Exception {
        startStub();
        home = loginAs("alice", "alice123");
        // The fragment is looked up once, so the tests that pick a market keep checking the same
        // fragment object.
        watch = (WatchListFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        list = home.findViewById(R.id.watchListview);
        waitFor(() -> texts(list).contains("ACME"));
    }

    /** Lets the 2 s timer run out and waits until the price reply it asked for is shown. */
    private void poll() {
        // The extra 100 ms over the 2 s timer makes sure the timer has fired before the wait below
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        View dot = home.findViewById(R.id.imageindicatore);
        // Any state other than VISIBLE ends the wait, whether GONE or INVISIBLE.
        waitFor(() -> dot.getVisibility() != View.VISIBLE);
    }

    /** The row shown for the symbol (scrolled into view). */
    private View row(String symbol) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The symbol must be followed by a newline, so "ACME" does not match a row for a
            // longer symbol that starts with it.
            if (texts(row).startsWith(symbol + "\n")) {
                return row;
            }
        }
        // A missing row gives null, and callers wait on that null before they read the row.
        return null;
    }

    private void pickMarket(String name) {
        Spinner markets = home.findViewById(R.id.spinnerMarketList);
        // If the list were searched before it filled, no name would match and nothing would be
        // selected, because the loop below has no not-found case.
        waitFor(() -> markets.getAdapter() != null && markets.getAdapter().getCount() > 3);
        for (int i = 0; i < markets.getAdapter().getCount(); i++) {
            if (texts(markets.getAdapter().getView(i, null, markets)).contains(name)) {
                // There is no break, so if several entries contain the name, the last one is
                // selected.
                markets.setSelection(i);
            }
        }
    }

    @Test
    public void ownListAndMarketListPollPrices() throws Exception {
        open();
        TextView label = home.findViewById(R.id.tvWatchListLabel);
        assertEquals("My watchlist", label.getText().toString());
        assertTrue(texts(list).contains("BOLT\n"));
        String before = texts(list);
        // At most ten polls, stopping at the first one that changes the shown text; the text
        // captured before the loop is the baseline.
        for (int i = 0; i < 10 && texts(list).equals(before); i++) {
            poll();
        }
        assertNotEquals("the polled prices are shown", before, texts(list));

        // The current task is kept so that the wait below can tell when picking a market has
        // started a new one.
        Object polling = watch.priceQuoteTask;
        pickMarket("Stub Growth Market");
        // the market's rows reach the adapter only on the main thread, when the list is told
        waitFor(() -> watch.priceQuoteTask != polling && watch.refreshState == 0);
        // get() blocks until the new task has finished, so its result is in before the two counts
        // are compared.
        watch.priceQuoteTask.get();
        // If the adapter's data changed without the ListView being told, the two counts differ
        // here.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        waitFor(() -> texts(list).contains("FLUX\n"));
        assertEquals("Stub Growth Market", label.getText().toString());
        assertTrue(texts(list).contains("^SGMI\n") && texts(list).contains("EONX\n"));
        // ACME belongs to SSE, not the growth market, so its absence shows that the own list was
        // replaced and not added to.
        assertFalse(texts(list).contains("ACME\n"));
    }

    @Test
    public void aMovedPriceIsMarkedUpOrDown() throws Exception {
        open();
        int green = ContextCompat.getColor(home, R.color.gainerLosersGreen);
        int red = ContextCompat.getColor(home, R.color.gainerLosersRed);
        boolean up = false, down = false;
        // Up to 30 rounds, stopping once both a rise and a fall of some last price have been seen.
        for (int i = 0; i < 30 && !(up && down); i++) {
            // Only the three prices are copied before the poll, because the poll may update the
            // Quote objects in place and the old values would be lost.
            Map<String, Quote> old = new HashMap<>();
            for (Quote q : watch.quotes) {
                Quote copy = new Quote();
                copy.lastPrice = q.lastPrice;
                copy.bidPrice = q.bidPrice;
                copy.askPrice = q.askPrice;
                old.put(q.tickerId, copy);
            }
            poll();
            for (int r = 0; r < watch.quotes.size(); r++) {
                Quote q = watch.quotes.get(r);
                Quote o = old.get(q.tickerId);
                // Last and ask are compared as numbers, so "24.5" and "24.50" count as the same
                // price.
                double was = Double.parseDouble(o.lastPrice), now = Double.parseDouble(q.lastPrice);
                assertEquals(q.symbol, was != now, q.lastPriceChanged);
                // The expected bidChanged is a string comparison, unlike last and ask, so any
                // change in the bid's text counts as a change.
                assertEquals(q.symbol, !q.bidPrice.equals(o.bidPrice), q.bidChanged);
                assertEquals(q.symbol, Double.parseDouble(o.askPrice) != Double.parseDouble(q.askPrice), q.askChanged);
                // The direction flags are only checked for a price that changed, since an
                // unchanged price has no direction to mark.
                if (q.bidChanged) {
                    assertEquals(q.symbol, Double.parseDouble(o.bidPrice) < Double.parseDouble(q.bidPrice), q.bidUp);
                }
                if (q.askChanged) {
                    assertEquals(q.symbol, Double.parseDouble(o.askPrice) < Double.parseDouble(q.askPrice), q.askUp);
                }
                if (q.lastPriceChanged) {
                    // For example, a last price that goes from 24.50 to 24.55 sets up; one that
                    // goes from 24.50 to 24.45 sets down.
                    up |= now > was;
                    down |= now < was;
                    // the row as drawn for this update, before its blink fades out
                    View frame = row(q.symbol).findViewById(R.id.lastPriceFrame);
                    // Green marks a rise and red a fall; the frame's background has to be a
                    // ColorDrawable for the cast to hold.
                    assertEquals(q.symbol, now > was ? green : red, ((ColorDrawable) frame.getBackground()).getColor());
                }
            }
        }
        // A failure here means 30 polls passed without one rise and one fall among alice's
        // tickers.
        assertTrue("saw a rise and a fall", up && down);
    }

    @Test
    public void aZeroBidWithVolumeShowsTheMarketType() throws Exception {
        open();
        // HRZN and GRNF are only in this market's list, not in alice's own list.
        pickMarket("Stub Funds Exchange");
        waitFor(() -> row("HRZN") != null);
        // HRZN has a zero bid but a bid volume, and its bid cell shows AppConfig.marketType
        // instead of a price.
        assertEquals(AppConfig.marketType, ((TextView) row("HRZN").findViewById(R.id.bidPrice)).getText().toString());
        // parseDouble throws unless the ask cell holds a number, so this line checks that the ask
        // still shows a price.
        Double.parseDouble(((TextView) row("HRZN").findViewById(R.id.askPrice)).getText().toString());
        // GRNF, in the same market, has an ordinary bid, so its bid cell must not show the market
        // type.
        assertNotEquals(AppConfig.marketType, ((TextView) row("GRNF").findViewById(R.id.bidPrice)).getText().toString());
    }

    @Test
    public void columnLayoutsAndSecurityDetails() throws Exception {
        open();
        // The default layout has no description column; imageViewChange switches to one that shows
        // it.
        assertFalse(texts(list).contains("Acme Industries"));
        home.findViewById(R.id.imageViewChange).performClick();
        waitFor(() -> texts(list).contains("Acme Industries\n"));

        TextView column = home.findViewById(R.id.watchList_change_tv);
        assertEquals("Change", column.getText().toString());
        // Clicking the column header switches it from Change to Volume.
        column.performClick();
        waitFor(() -> column.getText().toString().equals("Volume"));

        // Tapping the security title drops the symbol text from the rows and shows a logo instead.
        home.findViewById(R.id.tvSecurityTitle).performClick();
        waitFor(() -> !texts(list).contains("ACME\n"));
        // getChildAt(0) is the first row the list has laid out, not a view built from the adapter
        // like row() returns.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgSymbolLogo).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsAllColumns() throws Exception {
        open();
        // The "land" qualifier selects the landscape layout, in which only the landscape column
        // group is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.landscape_LinearLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.portrate_LinearLayout).getVisibility());
        View acme = row("ACME");
        // Change percent and volume, which are columns that only landscape has here, must hold
        // some text for ACME.
        assertTrue(((TextView) acme.findViewById(R.id.tvChangePercent)).getText().length() > 0);
        assertTrue(((TextView) acme.findViewById(R.id.tvVolume)).getText().length() > 0);
    }
}
