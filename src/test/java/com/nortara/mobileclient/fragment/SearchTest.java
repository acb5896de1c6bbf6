/*
 * Checks the search screen reached from the home drawer. Each opening waits for a new
 * SearchFragment instance. A helper searches, waits for the single expected result and taps it to
 * open its dialog. The first test checks the empty-query toast, viewing two tickers, the quote
 * intent, and that after finishing the home and logging in again the screen opens on the viewed
 * tickers, latest first. The second test checks what the list holds while a search runs, after a
 * repeated search key, and after a search with no match.
 */
package com.nortara.mobileclient.fragment;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

/** The search screen from the home drawer, and its recently viewed tickers across app starts. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static ListView openSearch(ActivityHome home) {
        // The current fragment is recorded so the wait needs a different instance; a reopened
        // search would otherwise match at once.
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 3, 3);
        waitFor(() -> {
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return shown != before && shown instanceof SearchFragment && shown.getView() != null;
        });
        return home.findViewById(R.id.quoteList);
    }

    /** Searches, taps the only result and returns its dialog. */
    private static View view(ActivityHome home, ListView list, String query) {
        ((EditText) home.findViewById(R.id.quoteEditText)).setText(query);
        home.findViewById(R.id.quoteSearch).performClick();
        // A result row begins with the upper-cased symbol and its market, for example "BOLT SSE\n"
        // for the query "bolt".
        waitFor(() -> list.getAdapter() != null && rows(list).startsWith(query.toUpperCase() + " SSE\n"));
        assertEquals(1, list.getAdapter().getCount());
        // Once results are shown, the recently viewed label is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tvRecentText).getVisibility());
        list.performItemClick(null, 0, 0);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    @Test
    public void viewedResultsShowAsRecentAfterARestart() throws Exception {
        startStub();
        ActivityHome home = loginAs("alice", "alice123");
        ListView list = openSearch(home);
        // the keyboard's search key on an empty query asks for a symbol
        ((EditText) home.findViewById(R.id.quoteEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(home.getString(R.string.please_enter_symbol), ShadowToast.getTextOfLatestToast());

        View dialog = view(home, list, "bolt");
        assertTrue(texts(dialog).startsWith("BOLT\nBolt Energy\n"));
        // Only the dialog was opened for BOLT, yet it appears among the recent tickers after the
        // restart.
        dialog.findViewById(R.id.btn_close).performClick();

        list = openSearch(home);
        view(home, list, "acme").findViewById(R.id.btn_viewSummery).performClick();
        // Activities are not launched here, so the started intents are read back until the quote
        // screen's one is found.
        Intent quote = shadowOf(home).getNextStartedActivity();
        while (!quote.getComponent().getClassName().equals(ActivityNewQuote.class.getName())) {
            quote = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("101", quote.getStringExtra("tickerId"));
        assertEquals("ACME", quote.getStringExtra("tickerSymbol"));
        assertEquals("SSE", quote.getStringExtra("marketSymbol"));

        // a new start: the search screen opens on the viewed tickers, the latest first
        home.finish();
        ActivityHome again = loginAs("alice", "alice123");
        ListView recent = openSearch(again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvRecentText).getVisibility());
        assertTrue(rows(recent), rows(recent).startsWith("ACME SSE\nAcme Industries\nBOLT SSE\nBolt Energy\n"));
    }

    /** Waits for every queued AsyncTask, then delivers their results. */
    private static void settle() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task finishes only
        // after every task queued before it. The idle then delivers their results.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSearchShowsOnlyRowsItsListHolds() throws Exception {
        startStub();
        ActivityHome home = loginAs("alice", "alice123");
        ListView list = openSearch(home);
        EditText query = home.findViewById(R.id.quoteEditText);
        view(home, list, "bolt").findViewById(R.id.btn_close).performClick();
        // while a search runs, the emptied list shows no row; the search key starts no second one
        query.setText("acme");
        home.findViewById(R.id.quoteSearch).performClick();
        // The list is emptied as soon as the search starts, before any result arrives.
        assertEquals(0, list.getChildCount());
        // Sent while the first search is running; the single row found after settle shows it
        // started no second one.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("ACME SSE\nAcme Industries\n", rows(list));
        // no match leaves no row behind either
        query.setText("zzz");
        home.findViewById(R.id.quoteSearch).performClick();
        settle();
        // A search with no match leaves the list empty rather than keeping the previous ACME row.
        assertEquals(0, list.getChildCount());
    }
}
