/*
 * Tests how the login screen gets its server list. The first download is stored in HostDatabase
 * with every column of each row. A later start reads the stored list without downloading and keeps
 * the remembered server selected, and the refresh icon downloads the list again. A row that ends
 * after the logo gives a server with all flags zero and its controls hidden, and a failed download
 * with nothing stored shows one progress dialog only.
 */
package com.nortara.mobileclient.activity;

import static com.nortara.mobileclient.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.database.HostDatabase;
import com.nortara.mobileclient.model.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/** The host list: downloaded once and kept in HostDatabase, read back on the next start, downloaded again by the refresh icon. */
@RunWith(RobolectricTestRunner.class)
public class HostListTest {

    /**
     * Joins the spinner's server names with a '|' after each one, so whole lists compare as one
     * string.
     */
    private static String names(Spinner servers) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < servers.getAdapter().getCount(); i++) {
            out.append(((ServerConfig) servers.getAdapter().getItem(i)).getName()).append('|');
        }
        return out.toString();
    }

    @Test
    public void storedListIsReadBackWithTheRememberedServerAndRefreshDownloadsItAgain() throws Exception {
        startStub();
        ActivityLogin first = openLogin("Stub Broker");
        ServerConfig exchange = null;
        // Reads the database directly to check that opening the login screen stored the downloaded
        // rows.
        for (ServerConfig s : new HostDatabase(first).getHosts()) {
            if (s.getName().equals("Stub Exchange")) {
                exchange = s;
            }
        }
        assertEquals("http://localhost", exchange.getHost());
        assertEquals(PORT, exchange.getPort());
        assertEquals("http://localhost:" + PORT + "/logo/exchange.png", exchange.getLogo());
        assertEquals("http://localhost:" + PORT, exchange.getUrl());
        assertEquals(1, exchange.getStoreKey());
        assertEquals(1, exchange.getMarketWatch());
        assertEquals(1, exchange.getGameServer());
        assertEquals(1, exchange.getSocialTrading());

        // The next start shows the stored list at once (no download) with the remembered server picked.
        ActivityLogin next = Robolectric.buildActivity(ActivityLogin.class).setup().visible().get();
        Spinner servers = next.findViewById(R.id.spnServer);
        // The placeholder comes first, then the stored servers in order.
        String stored = "- Select server -|Stub Broker|Stub Exchange|Stub Legacy|";
        assertEquals(stored, names(servers));
        assertEquals("Stub Broker", ((ServerConfig) servers.getSelectedItem()).getName());

        // The adapter object is kept so the test can tell that the refresh replaced it, since the
        // names stay the same.
        Object before = servers.getAdapter();
        next.findViewById(R.id.imageRefresh).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(texts(loading.getWindow().getDecorView()).contains(next.getString(R.string.loading)));
        waitFor(() -> !loading.isShowing() && servers.getAdapter() != before);
        assertEquals(stored, names(servers));
        assertEquals("Stub Broker", ((ServerConfig) servers.getSelectedItem()).getName());
    }

    @Test
    public void aRowWithoutTheColumnsAfterTheLogoGivesAServerWithoutFlags() throws Exception {
        startStub();
        ActivityLogin login = openLogin("Stub Legacy");
        assertEquals("Stub Legacy", ((ServerConfig) ((Spinner) login.findViewById(R.id.spnServer)).getSelectedItem()).getName());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.btnMarketWatch).getVisibility());
        assertFalse(login.findViewById(R.id.lottieSwitch).isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.chkRememberPassword).getVisibility());
        List<ServerConfig> stored = new HostDatabase(login).getHosts();
        // The legacy row is expected to be the last stored entry.
        ServerConfig legacy = stored.get(stored.size() - 1);
        assertEquals("Stub Legacy", legacy.getName());
        assertEquals("http://localhost:" + PORT + "/logo/legacy.png", legacy.getLogo());
        assertEquals("http://localhost:" + PORT, legacy.getEndpoint());
        // With no URL column, getUrl stays null while getEndpoint still gives the host and port.
        assertNull(legacy.getUrl());
        // Summing the five flags checks that all are zero in one assertion, given none is
        // negative.
        assertEquals(0, legacy.getImei() + legacy.getStoreKey() + legacy.getMarketWatch() + legacy.getGameServer() + legacy.getSocialTrading());
    }

    @Test
    public void aFailedDownloadWithNothingStoredIsNotRepeated() {
        ProxySelector direct = ProxySelector.getDefault();
        // Every connection is sent through an HTTP proxy on PORT + 1, where nothing listens, so
        // the download fails.
        ProxySelector.setDefault(new ProxySelector() { // the host list can't be reached
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", PORT + 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Robolectric.buildActivity(ActivityLogin.class).setup().visible();
            // Waits a fixed 1.5 seconds, long enough for a repeated download to have shown a
            // second dialog.
            long end = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(1, ShadowDialog.getShownDialogs().size()); // one download's progress dialog
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The default selector is put back even on failure, so later tests in the JVM connect
            // directly.
            ProxySelector.setDefault(direct);
        }
    }
}
