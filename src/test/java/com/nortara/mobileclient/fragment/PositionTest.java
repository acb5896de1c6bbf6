/*
 * Checks the positions screen reached from the home drawer, using the positions in the cached
 * Balances document. Setup logs in only while home is null; reopen() runs setup again on the same
 * instance, so that path only clicks the drawer again. It waits for rows, then settles any
 * AsyncTasks. The tests cover the grouped portrait list with totals, the position dialog's buttons
 * and the order ticket URLs they produce, watchlist adds, and the quote intent. They also cover
 * rotation with an open dialog, the flat landscape list, and how refreshPositions(false) merges an
 * edited cache document into the rows already shown.
 */
package com.nortara.mobileclient.fragment;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.uitility.MiscUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

/** Alice's positions from the home drawer: grouped portrait, flat landscape, totals, the position dialog. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {
    private ActivityHome home;
    private ListView list;

    @Before
    public void openPositions() throws Exception {
        // reopen() calls this method again after a ticket has replaced the screen; the null check
        // keeps the same login and home.
        if (home == null) {
            startStub();
            home = loginAs("alice", "alice123");
        }
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        waitFor(() -> {
            list = home.findViewById(R.id.lv_positions);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        settle();
    }

    /** Waits until no AsyncTask (such as the home's account refresh) is left running, then delivers its result. */
    private static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Idling after the pool has emptied delivers the tasks' results on the main thread, so the
        // rows and totals are final before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String row(int i) {
        return texts(list.getAdapter().getView(i, null, list));
    }

    private int rowOf(String text) {
        // Returns the first row whose joined texts contain the text, or -1 when none does.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private View openDialog(String symbol) {
        int i = rowOf(symbol);
        // The click passes no view, only the index; the dialog it opens is read back as the latest
        // dialog.
        list.performItemClick(null, i, i);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void portraitGroupsBySecurityTypeWithTotalsAndDialog() throws Exception {
        // 4 positions under 2 security-type headers, each header followed by its own rows
        assertEquals(6, list.getAdapter().getCount());
        int stocks = rowOf("Stock (Shares)"), funds = rowOf("Exchange Traded Fund");
        // A header row holds only the security type's name.
        assertEquals("Stock (Shares)\n", row(stocks));
        assertEquals("Exchange Traded Fund\n", row(funds));
        // strategy mode 1: each row names its sub-user
        assertTrue(row(funds + 1).contains("GRNF") && row(funds + 1).contains("2 - Tech Momentum"));
        for (int i = stocks + 1; i <= stocks + 3; i++) {
            // Each of the three stock rows is ACME, CRWN or FLUX and shows the sub-user "1 - Core
            // Growth"; a FLUX row passes on its symbol alone.
            assertTrue(row(i), row(i).matches("(?s)(ACME|CRWN|FLUX)\n.*1 - Core Growth.*|FLUX\n.*"));
        }
        assertEquals("Total (USD)\n", texts(home.findViewById(R.id.tvCurrencyPortrait)));
        // A total such as "12,345.67" or "-1,234.50": an optional minus, grouped digits and two
        // decimals.
        assertTrue(texts(home.findViewById(R.id.tvTotalMarketValuePortrait)).matches("-?[\\d,]+\\.\\d\\d\n"));
        // headers open no dialog
        Dialog last = ShadowDialog.getLatestDialog();
        list.performItemClick(null, stocks, stocks);
        // Still the same dialog instance, so clicking the header created no new dialog.
        assertSame(last, ShadowDialog.getLatestDialog());

        // alice's account mode 1 hides add and reduce; close buys back the short 50 on its sub-user and custodian
        View dialog = openDialog("CRWN");
        assertTrue(texts(dialog).contains("CRWN-SSE"));
        assertEquals(View.GONE, dialog.findViewById(R.id.btnAddToPosition).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnReducePosition).getVisibility());
        dialog.findViewById(R.id.btnClosePosition).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TradingFragment);
        // The short position's quantity is passed signed, as -50, on a buy ticket with its
        // sub-user and custodian.
        assertTrue(home.tradeUrl, home.tradeUrl.endsWith("/touch/trading.php?tickerId=103&side=buy&subUserId=1&custodianId=10&quantity=-50"));
        WebView trade = home.findViewById(R.id.tradeWebView);
        // The loaded URL is the ticket URL with &deviceId= and further parameters appended.
        assertTrue(shadowOf(trade).getLastLoadedUrl().startsWith(home.tradeUrl + "&deviceId="));
    }

    @Test
    public void dialogOrdersWatchlistAndQuote() throws Exception {
        // an account in mode 0 also offers add and reduce: on a short position add sells and reduce buys
        NortaRa.getInstance().getAccount().setAccountMode(0);
        openDialog("CRWN").findViewById(R.id.btnReducePosition).performClick();
        assertTrue(home.tradeUrl, home.tradeUrl.endsWith("tickerId=103&side=buy&subUserId=1&custodianId=10"));
        // The ticket has replaced the positions screen, so it is opened again; reopen also sets
        // mode 0 again for the next dialog.
        reopen();
        openDialog("CRWN").findViewById(R.id.btnAddToPosition).performClick();
        assertTrue(home.tradeUrl, home.tradeUrl.endsWith("tickerId=103&side=sell&subUserId=1&custodianId=10"));
        reopen();

        // add FLUX to the watchlist (taken off it first, as other tests share the stub)
        new ApiClient().fetchText(NortaRa.getInstance().getAccount().getEndpoint() + home.getString(R.string.tickerDelete) + "106");
        openDialog("FLUX").findViewById(R.id.btn_add).performClick();
        String added = home.getString(R.string.addSuccess);
        waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));
        // a request that fails closes the progress dialog with the retry message
        NortaRa.getInstance().getAccount().setPort(1);
        // Port 1 makes the request fail; the real port is restored once the retry toast has
        // appeared.
        openDialog("FLUX").findViewById(R.id.btn_add).performClick();
        String retry = home.getString(R.string.pleaseTryAfterSomeTime);
        waitFor(() -> retry.equals(ShadowToast.getTextOfLatestToast()));
        NortaRa.getInstance().getAccount().setPort(PORT);

        openDialog("GRNF").findViewById(R.id.btn_viewSummery).performClick();
        Intent quote = shadowOf(home).getNextStartedActivity();
        // Other activities may have been started earlier in the test; the loop skips past them to
        // the quote screen's intent.
        while (!quote.getComponent().getClassName().equals(ActivityNewQuote.class.getName())) {
            quote = shadowOf(home).getNextStartedActivity();
        }
        // GRNF carries ticker 107 on market SFX, passed to the quote screen as extras.
        assertEquals("107", quote.getStringExtra("tickerId"));
        assertEquals("GRNF", quote.getStringExtra("tickerSymbol"));
        assertEquals("SFX", quote.getStringExtra("marketSymbol"));
    }

    private void reopen() throws Exception {
        openPositions();
        NortaRa.getInstance().getAccount().setAccountMode(0);
    }

    @Test
    public void rotationKeepsTheDialogOnItsPosition() {
        openDialog("GRNF");
        Configuration land = new Configuration(home.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotation is simulated by updating the resources' configuration and calling
        // onConfigurationChanged directly. The dialog found afterwards must still show GRNF-SFX.
        home.getResources().updateConfiguration(land, home.getResources().getDisplayMetrics());
        home.onConfigurationChanged(land);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("GRNF-SFX"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeListsPositionsFlatWithTotals() throws Exception {
        // Landscape has no header rows, only the 4 positions.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertTrue(row(i).matches("(?s)(ACME|CRWN|FLUX|GRNF)\n.*"));
        }
        assertTrue(row(rowOf("GRNF")).contains("2 - Tech Momentum"));
        // The portrait footer is hidden in landscape; the totals come from the landscape views.
        assertEquals(View.GONE, home.findViewById(R.id.footerPortrait).getVisibility());
        assertEquals("Total (USD)\n", texts(home.findViewById(R.id.tvCurrency)));
        assertTrue(texts(home.findViewById(R.id.tvTotalGainLossValue)).matches("-?[\\d,]+\\.\\d\\d\n"));

        // a refresh adds an opened position to the flat list and drops it once closed
        PositionFragment fragment = (PositionFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The positions come from the same cached document as the balances, under the "Balances"
        // key.
        File cache = new File(home.getCacheDir(), MiscUtils.hashCacheKey("Balances", NortaRa.getInstance().getAccount()));
        byte[] doc = Files.readAllBytes(cache.toPath());
        Files.write(cache.toPath(), new String(doc, StandardCharsets.UTF_8)
                .replaceFirst("(<position [^>]*tickerId=\")101(\"[^>]*/>)", "$0$1999$2").getBytes(StandardCharsets.UTF_8));
        // The count is checked right after the call, so refreshPositions(false) has updated the
        // adapter by the time it returns.
        fragment.refreshPositions(false);
        assertEquals(5, list.getAdapter().getCount());
        // Writing back the original bytes leaves the 999 position out of the document, and the
        // refresh drops it.
        Files.write(cache.toPath(), doc);
        fragment.refreshPositions(false);
        assertEquals(4, list.getAdapter().getCount());
    }

    /** refreshPositions(false) merges a changed account document into the shown rows. */
    @Test
    public void refreshMergesChangedAddedAndRemovedPositions() throws Exception {
        PositionFragment fragment = (PositionFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        File cache = new File(home.getCacheDir(), MiscUtils.hashCacheKey("Balances", NortaRa.getInstance().getAccount()));
        String doc = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // The adapter is kept so that assertSame later can show the merges reuse it instead of
        // replacing it.
        ListAdapter before = list.getAdapter();

        // the same document again: no row doubled
        fragment.refreshPositions(false);
        // Still 6, headers included: a refresh with an unchanged document adds nothing.
        assertEquals(6, list.getAdapter().getCount());
        // a changed quantity replaces its row in place
        String changed = doc.replaceFirst("quantity=\"200\"", "quantity=\"250\"");
        Files.write(cache.toPath(), changed.getBytes(StandardCharsets.UTF_8));
        fragment.refreshPositions(false);
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(row(rowOf("ACME")).contains("250"));
        // a new position is added once
        String fifth = changed.replaceFirst("(<position [^>]*tickerId=\")101(\"[^>]*/>)", "$0$1999$2");
        Files.write(cache.toPath(), fifth.getBytes(StandardCharsets.UTF_8));
        fragment.refreshPositions(false);
        // The second refresh, with the same document, must not add the new position again: 5
        // positions plus 2 headers gives 7.
        fragment.refreshPositions(false);
        assertEquals(7, list.getAdapter().getCount());
        // and dropped again when the document no longer holds it
        Files.write(cache.toPath(), changed.getBytes(StandardCharsets.UTF_8));
        fragment.refreshPositions(false);
        assertEquals(6, list.getAdapter().getCount());
        assertSame(before, list.getAdapter());
        // one position closed and one opened: equal counts, yet both merged; a quantity with
        // thousand separators is shown and opens its dialog
        Files.write(cache.toPath(), changed.replace("tickerId=\"101\"", "tickerId=\"999\"")
                .replaceFirst("quantity=\"250\"", "quantity=\"1,300\"").getBytes(StandardCharsets.UTF_8));
        fragment.refreshPositions(false);
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(row(rowOf("ACME")).contains("1,300"));
        assertTrue(texts(openDialog("ACME")).contains("1,300"));
    }
}
