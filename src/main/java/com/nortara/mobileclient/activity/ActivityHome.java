/*
 * Builds the home screen around a navigation drawer and a content frame, with the menu filled in
 * two passes. onCreate shows the fixed drawer entries and the watchlist at once, then HomeLoadTask
 * loads the dynamic menu, the account XML and the index quotes in the background. Its
 * onPostExecute rebuilds the drawer with the dynamic pages inserted before settings, about and
 * logout, and fills the ticker bar. show() swaps fragments and, for positions or balances only,
 * starts a loop on the main-thread handler that reruns AccountTask every ten seconds. The static
 * order fields let another screen hand an order to onResume.
 */
package com.nortara.mobileclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.R;
import com.nortara.mobileclient.adapter.DrawerMenuAdapter;
import com.nortara.mobileclient.fragment.AccountOverviewFragment;
import com.nortara.mobileclient.fragment.BalanceFragment;
import com.nortara.mobileclient.fragment.PositionFragment;
import com.nortara.mobileclient.fragment.SearchFragment;
import com.nortara.mobileclient.fragment.TradingFragment;
import com.nortara.mobileclient.fragment.TradingWebFragment;
import com.nortara.mobileclient.fragment.TriggerAlertsFragment;
import com.nortara.mobileclient.fragment.WatchListFragment;
import com.nortara.mobileclient.fragment.WebViewFragment;
import com.nortara.mobileclient.intentservice.LogoutService;
import com.nortara.mobileclient.model.DrawerMenuItem;
import com.nortara.mobileclient.model.DynamicMenuItem;
import com.nortara.mobileclient.model.ServerConfig;
import com.nortara.mobileclient.model.Ticker;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.ticker.TickerBarAdapter;
import com.nortara.mobileclient.uitility.MiscUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The logged-in home: a drawer of the account's screens over a content frame, with the market
 * indices in a ticker bar above it. It keeps the dynamic menu and the account document the
 * fragments read, and opens the server's order pages.
 */
public class ActivityHome extends BaseActivity {

    /**
     * Set by the quote screen when it closes itself to trade; onResume then opens the order.
     */
    public static boolean orderPending, isBuy;
    /**
     * Read by onResume together with isBuy when orderPending is set; it is passed on as the ticker
     * id of the order ticket.
     */
    public static String selectedTickerId;
    /**
     * Replaced by the chartToken attribute of AccountSettings each time loadAccount finds that
     * element; it stays empty until then.
     */
    public static String chartToken = "";

    /**
     * Replaced in HomeLoadTask.onPostExecute; its size decides where settings, about and logout
     * sit in the drawer, so it must match the list buildMenu last used.
     */
    public List<DynamicMenuItem> dynamicMenuItems = new ArrayList<>();
    /**
     * Set by openOrderTicket just before TradingFragment is shown.
     */
    public String tradeUrl;

    /**
     * Time between two account reloads while positions or balances are on screen.
     */
    private static final int ACCOUNT_REFRESH_MS = 10000;
    // Drawer entries before the dynamic menu items; settings, about and logout follow them.
    private static final int FIXED_ENTRIES = 7;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private RecyclerView tickerBar;
    private final ArrayList<DrawerMenuItem> menuItems = new ArrayList<>();
    private Fragment shownFragment;
    private final ApiClient apiClient = new ApiClient();
    /**
     * Bound to the main looper, so accountRefresh always runs on the UI thread, where AsyncTasks
     * are started.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each run starts one AccountTask and schedules itself again, so the loop continues until
     * show() or onDestroy removes it.
     */
    private final Runnable accountRefresh = new Runnable() {
        @Override
        public void run() {
            new AccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            handler.postDelayed(this, ACCOUNT_REFRESH_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar(getString(R.string.app_name), false);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.drawer_list);
        tickerBar = findViewById(R.id.ticker_bar);
        tickerBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        Toolbar toolbar = findViewById(R.id.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The theme map is keyed by activity class; the "navigationView" entry is a color resource
        // id for the drawer background.
        HashMap<String, Integer> colors = ThemeColorMaps.getInstance()
                .getThemeMaps(this).get(ActivityHome.class);
        drawerList.setBackgroundColor(getResources().getColor(colors.get("navigationView")));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed first, so it is not left open over a screen that selectMenu
                // opens.
                drawerLayout.closeDrawers();
                selectMenu(position);
            }
        });

        // Builds the drawer with no dynamic pages; HomeLoadTask rebuilds it once the menu has
        // loaded.
        buildMenu();
        show(new WatchListFragment());
        new HomeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The entry order must match selectMenu: seven fixed screens at 0 to 6, then the dynamic
     * pages, then settings, about and logout. Clearing first keeps a rebuild from duplicating
     * rows.
     */
    private void buildMenu() {
        menuItems.clear();
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_watchlist, getString(R.string.my_watchlist)));
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_positions, getString(R.string.positions)));
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_balances, getString(R.string.balances)));
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_search, getString(R.string.search)));
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_trading, getString(R.string.trading)));
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_account, getString(R.string.account_overview)));
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_alerts, getString(R.string.triggers_alerts)));
        for (DynamicMenuItem item : dynamicMenuItems) {
            menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_page, item.getTitle()));
        }
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_settings, getString(R.string.action_settings)));
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_about, getString(R.string.action_about)));
        menuItems.add(new DrawerMenuItem(R.drawable.ic_menu_logout, getString(R.string.logout)));
        drawerList.setAdapter(new DrawerMenuAdapter(this, menuItems));
    }

    /**
     * Maps a drawer position to a screen. With two dynamic pages, dynamicEnd is 9: positions 7 and
     * 8 open dynamic pages 0 and 1, 9 opens settings, 10 opens about, and 11 or any higher
     * position asks to log out.
     */
    private void selectMenu(int position) {
        int dynamicEnd = FIXED_ENTRIES + dynamicMenuItems.size();
        switch (position) {
            case 0: show(new WatchListFragment()); return;
            case 1: show(new PositionFragment()); return;
            case 2: show(BalanceFragment.newInstance()); return;
            case 3: show(new SearchFragment()); return;
            case 4: show(new TradingWebFragment()); return;
            case 5: show(new AccountOverviewFragment()); return;
            case 6: show(new TriggerAlertsFragment()); return;
        }
        if (position < dynamicEnd) {
            // Passes the page's index in dynamicMenuItems and no URL.
            show(WebViewFragment.newInstance(position - FIXED_ENTRIES, null));
        } else if (position == dynamicEnd) {
            startActivity(new Intent(this, ActivitySettings.class));
        } else if (position == dynamicEnd + 1) {
            startActivity(new Intent(this, ActivityAbout.class));
        } else {
            showLogoutDialog(true);
        }
    }

    private void show(Fragment fragment) {
        shownFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // The account document is refreshed only while positions or balances are shown.
        handler.removeCallbacks(accountRefresh);
        // Removing before posting leaves only one loop when moving from positions to balances, and
        // post runs the first reload at once rather than after ten seconds.
        if (fragment instanceof PositionFragment || fragment instanceof BalanceFragment) {
            handler.post(accountRefresh);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orderPending) {
            // Cleared before the order opens, so a later resume does not open it a second time.
            orderPending = false;
            openQuickOrder(selectedTickerId, isBuy);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the loop, so no AccountTask starts after the activity is gone.
        handler.removeCallbacks(accountRefresh);
        super.onDestroy();
    }

    public void openQuickOrder(String tickerId, boolean isBuy) {
        // Opens the ticket with only the ticker and side; the sub-user, custodian and quantity
        // parameters are left out.
        openOrderTicket(tickerId, isBuy, null, null, null);
    }

    /**
     * Points tradeUrl at the server's order ticket for the ticker and side (and, when given, the
     * sub-user, custodian and quantity), then shows the trading page.
     */
    public void openOrderTicket(String tickerId, boolean isBuy, String subUserId, String custodianId, String quantity) {
        // The ticker id is appended directly after the orderTicketUrl string, so that string must
        // end where the id belongs. Example: id 42, buy, quantity "10" gives endpoint +
        // orderTicketUrl + "42&side=buy&quantity=10".
        tradeUrl = NortaRa.getInstance().getAccount().getEndpoint() + getString(R.string.orderTicketUrl)
                + tickerId + "&side=" + (isBuy ? "buy" : "sell")
                + (subUserId != null ? "&subUserId=" + subUserId : "")
                + (custodianId != null ? "&custodianId=" + custodianId : "")
                + (quantity != null ? "&quantity=" + quantity : "");
        show(new TradingFragment());
    }

    public void openAppPermissionSettings() {
        // Opens the system details page of this app's own package, where the user can grant
        // permissions.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
    }

    public void showPage(String url) {
        // Opens the given URL in a WebViewFragment with index 0.
        show(WebViewFragment.newInstance(0, url));
    }

    public void refreshWatchlist() {
        // Only sets NortaRa's synced flag; nothing is loaded here.
        NortaRa.getInstance().synced = true;
    }

    /**
     * Asks to log out. An expired session (cancelable false) can't be dismissed.
     */
    public void showLogoutDialog(boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(cancelable ? R.string.logout_confirm : R.string.sessionExpired)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
        // Only the cancelable form gets a cancel button; in both forms OK logs out.
        if (cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    private void logout() {
        // Clears the cached alerts before the logout service starts and the login screen opens.
        NortaRa.getInstance().setAlerts(null);
        Intent logoutServiceIntent = new Intent(this, LogoutService.class);
        logoutServiceIntent.putExtra("isLogout", true);
        startService(logoutServiceIntent);
        Intent i = new Intent(this, ActivityLogin.class);
        // CLEAR_TASK with NEW_TASK empties the back stack, so back cannot return to the logged-in
        // screens.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Reads the account document into the cache file the positions and balances read, and takes
     * the account's settings from it.
     */
    private boolean loadAccount() {
        // Runs on a worker thread, from AccountTask and HomeLoadTask.
        ServerConfig account = NortaRa.getInstance().getAccount();
        String xml = apiClient.fetchUserXml(account.getEndpoint() + getString(R.string.userXmlUrl),
                PreferenceStore.getInstance().getCustomerId());
        Document doc = MiscUtils.parseXml(xml);
        // The XML is parsed before it is written, so text that fails to parse never replaces the
        // cached copy.
        if (doc == null) {
            return false;
        }
        // The file name comes from hashCacheKey("Balances", account), so each server's endpoint
        // has its own cache file.
        try (FileWriter writer = new FileWriter(new File(getCacheDir(), MiscUtils.hashCacheKey("Balances", account)))) {
            writer.write(xml);
        } catch (IOException e) {
            return false;
        }
        NodeList settings = doc.getElementsByTagName("AccountSettings");
        // A document without AccountSettings still counts as loaded, and the account keeps its
        // earlier settings.
        if (settings.getLength() > 0) {
            Element e = (Element) settings.item(0);
            account.setAccountMode(Integer.parseInt(e.getAttribute("accountMode")));
            account.setAccountType(Integer.parseInt(e.getAttribute("accountType")));
            account.setStrategyMode(Integer.parseInt(e.getAttribute("strategyMode")));
            // Only the exact text "1" enables the global flag; any other value turns it off.
            PreferenceStore.getInstance().setGlobalFlag("1".equals(e.getAttribute("global")));
            chartToken = e.getAttribute("chartToken");
        }
        return true;
    }

    /**
     * Runs on the UI thread and makes the fragment on screen reread the fresh account data; other
     * fragments are left as they are.
     */
    private void onAccountLoaded() {
        if (shownFragment instanceof PositionFragment) {
            ((PositionFragment) shownFragment).refreshPositions(false);
        } else if (shownFragment instanceof BalanceFragment) {
            ((BalanceFragment) shownFragment).onVisibilityChanged(true);
        }
    }

    private class AccountTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return loadAccount();
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // Skips the refresh when the load failed or the activity is closing.
            if (loaded && !isFinishing()) {
                onAccountLoaded();
            }
        }
    }

    /**
     * Loads the dynamic menu (reused while NortaRa holds it), the account document and the market
     * indices of the ticker bar.
     */
    private class HomeLoadTask extends AsyncTask<Void, Void, ArrayList<Ticker>> {
        @Override
        protected ArrayList<Ticker> doInBackground(Void... voids) {
            ServerConfig account = NortaRa.getInstance().getAccount();
            // The menu is fetched only while NortaRa holds none. Because an empty list is stored
            // too, a server that returns no pages is not asked again.
            if (NortaRa.getInstance().getMarkets() == null) {
                ArrayList<DynamicMenuItem> menu = new ArrayList<>();
                String text = apiClient.fetchText(account.getEndpoint() + getString(R.string.dynamicMenuUrl));
                for (String line : text.split("\n")) {
                    String[] parts = line.split("\\|");
                    // Each line must split on "|" into exactly two parts: "Reports|/reports" gives
                    // the title "Reports" and the URL "/reports", while "a|b|c" or a line without
                    // "|" is skipped.
                    if (parts.length == 2) {
                        menu.add(new DynamicMenuItem(parts[0].trim(), parts[1].trim()));
                    }
                }
                NortaRa.getInstance().setMarkets(menu);
            }
            // The result is ignored here; onPostExecute calls onAccountLoaded whether or not this
            // load succeeded.
            loadAccount();

            ArrayList<Ticker> tickers = new ArrayList<>();
            String indices = apiClient.fetchMarketIndex(account.getEndpoint() + getString(R.string.priceQuote),
                    "1", "0", getString(R.string.langId), "");
            // Like the watchlist's price lines: the cursor and a header, then one index a line.
            String[] lines = indices == null ? new String[0] : indices.split("[\r\n]+");
            for (int i = 2; i < lines.length; i++) {
                String[] columns = lines[i].split(",");
                // A row needs at least 21 columns. In the order of Ticker's constructor they are
                // symbol 20, last price 1, change 6, change percent 12, value 11, market status 17
                // and price pattern 16.
                if (columns.length > 20) {
                    tickers.add(new Ticker(columns[20], columns[1], columns[6], columns[12], columns[11], columns[17], columns[16]));
                }
            }
            return tickers;
        }

        @Override
        protected void onPostExecute(ArrayList<Ticker> tickers) {
            if (isFinishing()) {
                return;
            }
            List<DynamicMenuItem> markets = NortaRa.getInstance().getMarkets();
            // Falls back to an empty list, so buildMenu never iterates null.
            dynamicMenuItems = markets != null ? markets : new ArrayList<DynamicMenuItem>();
            buildMenu();
            onAccountLoaded();
            if (!tickers.isEmpty()) {
                // Up to three tickers share the screen width. With 1080 px and five tickers each
                // is 360 px wide and the rest scroll; with two, each is 540 px. With no tickers
                // the bar gets no adapter.
                int width = getResources().getDisplayMetrics().widthPixels / Math.min(tickers.size(), 3);
                tickerBar.setAdapter(new TickerBarAdapter(tickers, width));
            }
        }
    }
}
