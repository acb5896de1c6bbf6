/*
 * Drives the quote screen the way a user reaches it. A login leads to the home screen, and
 * openQuote picks a watchlist row and the view button in that row's dialog, then builds the
 * recorded intent into an ActivityNewQuote. select, page, url, tabs and locked then read the tab
 * strip, the pager's fragments, each WebView's last loaded URL and whether the pager takes a
 * swipe. alice's account gets seven tabs and bob's gets four, and the Arabic test expects the same
 * tabs in reverse order. Each test calls startStub in the @Before method, and every expected URL
 * begins with SERVER.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.fragment.HeatMapFragment;
import com.nortara.mobileclient.fragment.LevelWebFragment;
import com.nortara.mobileclient.fragment.NewsFragment;
import com.nortara.mobileclient.fragment.OverviewFragment;
import com.nortara.mobileclient.fragment.ResearchFragment;
import com.nortara.mobileclient.fragment.TradingViewFragment;
import com.nortara.mobileclient.model.Quote;
import com.nortara.mobileclient.uitility.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The quote screen (job 13), opened from the watchlist's ticker dialog as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreenTest {
    /**
     * Prefix that every expected page URL in these tests must begin with.
     */
    static final String SERVER = "http://localhost:8089";

    @Before
    public void stub() throws Exception {
        startStub();
    }

    /** Waits for the home's account load, taps the symbol's watchlist row and "view" in its dialog. */
    public static ActivityNewQuote openQuote(ActivityHome home, String symbol) {
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.ticker_bar)).getAdapter() != null);
        ListView list = home.findViewById(R.id.watchListview);
        // A one-element array, because a lambda can only write to a captured local through an
        // object; -1 means the symbol is not found yet. If the symbol appears in several rows, the
        // last matching row wins.
        int[] row = {-1};
        waitFor(() -> {
            // The adapter may still be null or short while the watchlist loads, so it is checked
            // again each time waitFor evaluates the condition, not read once.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (symbol.equals(((Quote) list.getAdapter().getItem(i)).symbol)) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // performItemClick needs the row's view, and getView with a null convertView builds one
        // for that position. The click opens the ticker dialog that ShadowAlertDialog then reports
        // as the latest.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_viewSummery).performClick();
        // Robolectric only records startActivity, so the quote screen is built by hand from the
        // recorded intent, then set up and made visible as a shown screen would be.
        ActivityNewQuote quote = Robolectric.buildActivity(ActivityNewQuote.class,
                shadowOf(home).getNextStartedActivity()).setup().visible().get();
        // The overview shows "SYMBOL (MARKET)" once its quote data is in, e.g. "ACME (SSE)", so
        // matching "ACME (" waits for the loaded overview.
        waitFor(() -> texts(quote.findViewById(R.id.pager)).contains(symbol + " ("));
        return quote;
    }

    public static void select(ActivityNewQuote quote, int tab) {
        ((TabLayout) quote.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // lets the pager's scroll to the page end, as its drawn frames would
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two rounds of computeScroll followed by idle let the scroller reach its end and the
        // pager settle on the chosen page before anything is read.
        for (int frame = 0; frame < 2; frame++) {
            quote.findViewById(R.id.pager).computeScroll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(ActivityNewQuote quote, Class<T> type) {
        // Returns the first fragment of the requested class among those held by the activity's
        // fragment manager. It returns null when that page has not been created.
        for (Fragment f : quote.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    static String url(Fragment page) {
        // Reads the tradeWebView inside the page's view. The result is null when that WebView has
        // loaded nothing, and levelTwoOfAnIndexShowsItsNoteEachTime relies on this.
        return shadowOf((WebView) page.getView().findViewById(R.id.tradeWebView)).getLastLoadedUrl();
    }

    static String tabs(ActivityNewQuote quote) {
        TabLayout tabs = quote.findViewById(R.id.tab_layout);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each title is followed by '|', so the expected strings end in '|' as well, e.g.
            // bob's four tabs give "Overview|Level II|News|Gainers & Losers|".
            b.append(tabs.getTabAt(i).getText()).append('|');
        }
        return b.toString();
    }

    /** Whether the pager ignores a swipe. */
    static boolean locked(ActivityNewQuote quote) {
        // A synthetic ACTION_DOWN at (10, 10) is fed to the pager, and a false return from
        // onTouchEvent counts as locked. In these tests the chart and research pages lock the
        // pager, while the overview and heat map leave it free.
        return !((CustomViewPager) quote.findViewById(R.id.pager))
                .onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** bob is asked a security question on the way in; he answers it in the login's dialog. */
    static ActivityHome loginBob() {
        ActivityLogin login = openLogin("Stub Exchange");
        ((EditText) login.findViewById(R.id.edt_Username)).setText("bob");
        ((EditText) login.findViewById(R.id.edt_Password)).setText("bob123");
        login.findViewById(R.id.btnLogin).performClick();
        // Both the dialog and its question_tv are required, because the latest alert dialog may be
        // a different one that has no question view.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.question_tv) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String question = ((TextView) dialog.findViewById(R.id.question_tv)).getText().toString();
        ((EditText) dialog.findViewById(R.id.editText_question)).setText(question.contains("pet") ? "rex" : "springfield");
        dialog.findViewById(R.id.btn_question_ok).performClick();
        return openHome(login);
    }

    @Test
    public void globalAccountGetsEveryTabWithOverviewChartAndLevelTwo() {
        ActivityHome home = loginAs("alice", "alice123");
        ActivityNewQuote quote = openQuote(home, "ACME");
        assertEquals("ACME", quote.getSupportActionBar().getTitle());
        assertEquals("Overview|Level II|Chart|Technical insight|News|Gainers & Losers|Heat map|", tabs(quote));
        String shown = texts(quote.findViewById(R.id.pager));
        assertTrue(shown, shown.contains("ACME (SSE)\nDescription\nAcme Industries\nLast price\n"));
        // The chart URL embeds the static ActivityHome.chartToken, which is set once alice is
        // logged in. tickerId=101 is ACME's id on the stub.
        assertFalse(ActivityHome.chartToken.isEmpty());
        assertTrue(shadowOf((WebView) quote.findViewById(R.id.graphWebView)).getLastLoadedUrl().startsWith(
                SERVER + "/Clients/ChartOverview.php?tickerId=101&token=" + ActivityHome.chartToken + "&"));
        // after a failed chart load, the resume's reload shows the chart and hides the error panel
        WebView graph = quote.findViewById(R.id.graphWebView);
        WebViewClient client = shadowOf(graph).getWebViewClient();
        String chart = shadowOf(graph).getLastLoadedUrl();
        // The WebView callbacks are fired by hand in the order a real load would fire them: an
        // error for the URL that was loaded, then the fragment's onResume, then the start and
        // finish of the reload.
        client.onReceivedError(graph, WebViewClient.ERROR_CONNECT, "refused", chart);
        page(quote, OverviewFragment.class).onResume();
        client.onPageStarted(graph, chart, null);
        client.onPageFinished(graph, chart);
        assertEquals(View.VISIBLE, graph.getVisibility());
        assertEquals(View.GONE, page(quote, OverviewFragment.class).getView().findViewById(R.id.rl_inner).getVisibility());
        // Level II's page is already loaded while the overview is the current tab, with ACME's
        // tickerId and the White theme.
        assertEquals(SERVER + "/Clients/LevelII.php?tickerId=101&theme=White", url(page(quote, LevelWebFragment.class)));
        assertFalse(locked(quote));

        // Index 2 is the Chart tab in the English order. It holds the TradingViewFragment, and
        // swiping is locked there.
        select(quote, 2);
        assertEquals(SERVER + "/component/tradingview/?tickerId=101&theme=White&tradeLinkOnly=1&useMobile=1",
                url(page(quote, TradingViewFragment.class)));
        assertTrue(locked(quote));
    }

    @Test
    public void arabicTabsRunFromTheOverviewOnTheRight() {
        ActivityLogin login = openLogin("Stub Exchange");
        // Item 1 of the language list is checked and confirmed before logging in, so the quote
        // screen that follows comes up in Arabic.
        login.findViewById(R.id.tvLanguage).performClick();
        androidx.appcompat.app.AlertDialog languages = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        languages.getListView().setItemChecked(1, true);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ActivityNewQuote quote = openQuote(loginAs("alice", "alice123"), "ACME");
        assertEquals("أكمي", quote.getSupportActionBar().getTitle());
        // The English list reversed, so Overview is index 6 and is selected on arrival. An English
        // index i becomes 6 - i: Chart 2 becomes 4, Technical insight 3 stays 3, and Heat map 6
        // becomes 0.
        assertEquals("الخريطة الحرارية|الرابحون والخاسرون|الأخبار|التحليل الفني|الرسم البياني|المستوى الثاني|نظرة عامة|",
                tabs(quote));
        assertEquals(6, ((CustomViewPager) quote.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(((TabLayout) quote.findViewById(R.id.tab_layout)).getTabAt(6).isSelected());

        select(quote, 4);
        assertEquals(SERVER + "/component/tradingview/?tickerId=101&theme=White&tradeLinkOnly=1&useMobile=1",
                url(page(quote, TradingViewFragment.class)));
        assertTrue(locked(quote));
        select(quote, 3);
        assertEquals(SERVER + "/Clients/research_invok.php?researchPage=event_lookup&tickerSymbol=ACME&framed=1",
                url(page(quote, ResearchFragment.class)));
        assertTrue(locked(quote));
        select(quote, 0);
        assertEquals(SERVER + "/Clients/HeatMap.php?marketId=1&theme=White", url(page(quote, HeatMapFragment.class)));
        assertFalse(locked(quote));

        // Without the global flag the overview is the last page, and it pages freely.
        quote = openQuote(loginBob(), "CRWN");
        select(quote, 0);
        select(quote, 3);
        assertFalse(locked(quote));
    }

    @Test
    public void otherAccountGetsFourTabsAndNewsOpensItsPage() {
        ActivityNewQuote quote = openQuote(loginBob(), "CRWN");
        assertEquals("Overview|Level II|News|Gainers & Losers|", tabs(quote));

        select(quote, 2);
        assertFalse(locked(quote));
        ListView news = page(quote, NewsFragment.class).getView().findViewById(R.id.news_listView);
        // The stub's CRWN feed has three items, and the first row's text starts with the symbol.
        waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 3);
        View first = news.getAdapter().getView(0, null, news);
        assertTrue(texts(first).startsWith("CRWN trades at "));
        // a ticker without news: the text shows and the loading indicator goes
        ActivityNewQuote.tickerSymbol = "NONE";
        page(quote, NewsFragment.class).onResume();
        View newsPage = page(quote, NewsFragment.class).getView();
        waitFor(() -> newsPage.findViewById(R.id.descDetails).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, newsPage.findViewById(R.id.rl_indicator).getVisibility());
        ActivityNewQuote.tickerSymbol = "CRWN";
        // Clicking the first row records an intent for ActivityNewsWeb, whose expected URL carries
        // CRWN's tickerId 103 and item 1.
        news.performItemClick(first, 0, 0);
        Intent next = shadowOf(quote).getNextStartedActivity();
        assertEquals(ActivityNewsWeb.class.getName(), next.getComponent().getClassName());
        ActivityNewsWeb web = Robolectric.buildActivity(ActivityNewsWeb.class, next).setup().get();
        assertEquals("News", web.getSupportActionBar().getTitle());
        assertEquals(SERVER + "/Clients/NewsItem.php?tickerId=103&item=1",
                shadowOf((WebView) web.findViewById(R.id.tradeWebView)).getLastLoadedUrl());
    }

    @Test
    public void levelTwoOfAnIndexShowsItsNoteEachTime() {
        // ^SSEI is an index, so the Level II page shows the leve_desc note instead of loading a
        // page.
        ActivityNewQuote quote = openQuote(loginAs("alice", "alice123"), "^SSEI");
        String note = quote.getString(R.string.leve_desc);
        assertTrue(texts(page(quote, LevelWebFragment.class).getView()).contains(note));
        // Going to tab 4 and back to tab 1 checks that the note shows again when the page returns.
        // url stays null because no Level II URL is loaded for an index.
        select(quote, 4);
        select(quote, 1);
        LevelWebFragment level = page(quote, LevelWebFragment.class);
        assertTrue(texts(level.getView()).contains(note));
        assertNull(url(level));
    }
}
