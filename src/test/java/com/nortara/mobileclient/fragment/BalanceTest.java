/*
 * Checks the balances screen reached from the home drawer. Setup logs in, opens the screen and
 * waits until its list has rows. It then waits for the AsyncTask pool to empty and calls drain(),
 * so the home's account refresh and the fragment's reads have all reached the list before any
 * assertion. The first test reads the rendered rows and the chart URL. The second test writes its
 * own Balances document into the cache file, makes the fragment read it again, and checks which
 * rows pass the zero filter.
 */
package com.nortara.mobileclient.fragment;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.uitility.MiscUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/** Alice's balances from the home drawer and the balance chart. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    private ActivityHome home;
    private ListView list;

    @Before
    public void openBalances() throws Exception {
        startStub();
        home = loginAs("alice", "alice123");
        ((ListView) home.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        waitFor(() -> {
            list = home.findViewById(R.id.lv_balances);
            // Waits for a populated adapter, not just the view, because the view exists before the
            // first read has filled it.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // the home's account refresh and the list update it starts
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool must be empty before drain() idles the main looper; otherwise the refresh could
        // post its result after the idle, and the rows would change under the assertions.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        drain();
    }

    /** Delivers the account refresh's result, then waits for the fragment's reads and their list updates. */
    private static void drain() throws Exception {
        // This first idle delivers the account refresh's result, which can queue new reads on the
        // fragment's executor.
        shadowOf(Looper.getMainLooper()).idle();
        // The field is static, hence get(null). Waiting on an empty task only acts as a barrier if
        // the executor runs tasks in the order they were submitted.
        Field executor = BalanceFragment.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(null)).submit(() -> { }).get();
        // This second idle delivers the list updates that the finished reads posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String rows() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's texts are joined with a trailing '|'. A row therefore reads as symbol,
            // then two amounts, then '|'.
            out.append(texts(list.getAdapter().getView(i, null, list))).append('|');
        }
        return out.toString();
    }

    @Test
    public void listsNonZeroBalancesAndShowsTheChart() {
        // alice's GBP row is all zero
        assertEquals("USD\n15,000.00\n12,500.00\n|EUR\n2,300.50\n2,300.50\n|", rows());
        WebView chart = home.findViewById(R.id.chartWebView);
        // The chart URL is the account endpoint plus the chart page, with the logged-in customer's
        // id 200101 as the query.
        assertEquals(NortaRa.getInstance().getAccount().getEndpoint() + "/Clients/BalanceChart.php?customerId=200101",
                shadowOf(chart).getLastLoadedUrl());
    }

    @Test
    public void zeroFilterKeepsAnyNonZeroAmount() throws Exception {
        String row = "<Balance currencySymbol=\"%s\" cashBalance=\"%s\" availableForTrading=\"%s\" "
                + "availableForWithdrawal=\"%s\" reserved=\"%s\" precision=\"2\"/>";
        // ZRO writes zero four ways ("0", "0.00", "-0.00", "0.0") and must be dropped. Each other
        // row has exactly one non-zero column, so any single column keeps a row. GRP checks that
        // the grouped "1,234.50" counts as non-zero.
        String doc = "<Account><Balances>" + String.format(row, "ZRO", "0", "0.00", "-0.00", "0.0")
                + String.format(row, "RSV", "0.00", "0.00", "0.00", "5.00")
                + String.format(row, "WDR", "0.00", "0.00", "1.00", "0.00")
                + String.format(row, "NEG", "-10.00", "-10.00", "0.00", "0.00")
                + String.format(row, "GRP", "1,234.50", "0.00", "0.00", "0.00") + "</Balances></Account>";
        // The file name comes from hashCacheKey("Balances", account), the same key the fragment
        // reads, so the overwrite replaces what it will load.
        File cache = new File(home.getCacheDir(), MiscUtils.hashCacheKey("Balances", NortaRa.getInstance().getAccount()));
        Files.write(cache.toPath(), doc.getBytes(StandardCharsets.UTF_8));
        BalanceFragment fragment = (BalanceFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Making the fragment visible again starts a new read of the cache; drain() then waits for
        // that read and its list update.
        fragment.onVisibilityChanged(true);
        drain();
        // RSV and WDR show 0.00 twice because their non-zero values sit in reserved and
        // availableForWithdrawal, columns the row does not display.
        assertEquals("RSV\n0.00\n0.00\n|WDR\n0.00\n0.00\n|NEG\n-10.00\n-10.00\n|GRP\n1,234.50\n0.00\n|", rows());
    }
}
