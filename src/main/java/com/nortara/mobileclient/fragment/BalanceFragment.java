/*
 * Shows the account's balances as a list and, in portrait only, a server-hosted balance chart in a
 * WebView. Balances are read from a cached XML file on one background thread shared by all
 * instances. The parsed rows are posted to the main thread, which refills the balances list and
 * rebuilds the adapter. updateListAdapter picks the portrait or landscape layout and adapter from
 * the current orientation and runs again on configuration changes. The chart loads in onStart, and
 * onVisibilityChanged, when called, rereads balances on becoming visible or empties the list and
 * reloads the chart on becoming hidden.
 */
package com.nortara.mobileclient.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.adapter.BalanceLandscapeAdapter;
import com.nortara.mobileclient.adapter.BalancePortraitAdapter;
import com.nortara.mobileclient.model.Balance;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.w3c.dom.NodeList;

public class BalanceFragment extends BaseFragment {

    private View rootView;
    private WebView chartWebView;
    private ListView listView;
    private LinearLayout portraitLayout;
    private LinearLayout landscapeLayout;
    /**
     * Changed only on the main thread, in the posted task and in onVisibilityChanged; each new
     * adapter is given this same list object.
     */
    private ArrayList<Balance> balances = new ArrayList<>();

    private void initViews() {

        listView = rootView.findViewById(R.id.lv_balances);
        portraitLayout = rootView.findViewById(R.id.linearLayout_balancePortrate);
        landscapeLayout = rootView.findViewById(R.id.linearLayout_balanceLandscape);
        chartWebView = rootView.findViewById(R.id.chartWebView);
    }

    /**
     * Static, so every instance shares one worker thread and reads run one after another in the
     * order they were submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so posted work may touch views.
     */
    private final Handler dispatcher = new Handler(Looper.getMainLooper());

    private void loadBalances() {

        // Checked before queuing because requireActivity() inside the task needs the fragment to
        // be attached.
        if (!isAdded()) return;
        executor.execute(() -> {

            // Read into a list of its own; the shown list is refilled on the main thread below.
            ArrayList<Balance> read = new ArrayList<>();

            File cacheDir = requireActivity().getCacheDir();
            // Hashing "Balances" with the current account gives each account its own cache file. A
            // missing file throws FileNotFoundException, which is an IOException, so the catch
            // logs it and an empty list is posted.
            File f = new File(cacheDir.getPath() + '/' +
                    MiscUtils.hashCacheKey("Balances", NortaRa.getInstance().getAccount()));

            StringBuilder text = new StringBuilder();

            try {
                FileReader fileReader = new FileReader(f);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                bufferedReader.close();

                // Every Balance element needs all six attributes: a missing one makes getNamedItem
                // return null, the NullPointerException is caught, and only the rows parsed before
                // it are shown.
                NodeList list = MiscUtils.parseXml(text.toString()).getElementsByTagName("Balance");
                for(int i = 0; i < list.getLength(); i++) {

                    Balance balance = new Balance(
                            list.item(i).getAttributes().getNamedItem("currencySymbol").getNodeValue(),
                            list.item(i).getAttributes().getNamedItem("cashBalance").getNodeValue(),
                            list.item(i).getAttributes().getNamedItem("availableForTrading").getNodeValue(),
                            list.item(i).getAttributes().getNamedItem("availableForWithdrawal").getNodeValue(),
                            list.item(i).getAttributes().getNamedItem("reserved").getNodeValue(),
                            list.item(i).getAttributes().getNamedItem("precision").getNodeValue());

                    // Only balances with at least one non-zero amount are listed
                    if (Float.parseFloat(balance.getCashBalance().replaceAll(",", "")) != 0.0F || Float.parseFloat(balance.getAvailableForTrading().replaceAll(",", "")) != 0.0F ||
                            Float.parseFloat(balance.getAvailableForWithdrawal().replaceAll(",", "")) != 0.0F || Float.parseFloat(balance.getReserved().replaceAll(",", "")) != 0.0F) {
                        // Amounts such as "0.00" parse to 0.0, so a row of all-zero amounts is
                        // left out. Grouping commas are stripped, as the adapters do. A non-numeric
                        // amount throws NumberFormatException, which the catch below does not handle.
                        read.add(balance);
                    }
                }

            } catch (NullPointerException | IOException e) {
                Log.e(BaseFragment.TAG, "Error in initListData " + e.getLocalizedMessage());
            }
            // Posted even after a caught error, so the screen shows the latest read, which may be
            // empty.
            dispatcher.post(() -> {
                // Clearing and refilling in place keeps the list object that the adapters were
                // given.
                balances.clear();
                balances.addAll(read);
                updateListAdapter();
            });
        });
    }

    public static BalanceFragment newInstance() {
        return new BalanceFragment();
    }

    /**
     * When visible, balances are read again. When not, the list is emptied and redrawn before the
     * chart reloads.
     */
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            balances.clear();
            updateListAdapter();
            loadChart();
        }
        else {
            loadBalances();
        }
    }

    void applyColors(){

        // Without a color map for this class the layouts keep their layout-file backgrounds. Each
        // key must map to a color resource id, since a null get() fails when unboxed for getColor.
        HashMap<String, Integer> viewColors = ThemeColorMaps.getInstance().getThemeMaps(requireContext()).get(BalanceFragment.class);
        if (viewColors != null) {
            portraitLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), viewColors.get("linearLayout_balancePortrate")));
            landscapeLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), viewColors.get("linearLayout_balanceLandscape1")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_balance, container, false);
        // Must run first: applyColors, the list updates from loadBalances and initWebView all use
        // the views found here.
        initViews();
        applyColors();
        loadBalances();
        // Sets up clients only; the chart itself loads in onStart.
        initWebView();
        return rootView;
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            chartWebView.setVisibility(View.VISIBLE);
        } else {
            chartWebView.setVisibility(View.GONE);
        }

        // Rebuilds the adapter so the list switches to the layout and row adapter of the new
        // orientation.
        updateListAdapter();
    }

    public void initWebView() {
        chartWebView.getSettings().setJavaScriptEnabled(true);
        chartWebView.getSettings().setDomStorageEnabled(true);
        chartWebView.setWebViewClient(new BalanceWebViewClient());
        chartWebView.setWebChromeClient(new WebChromeClient());
    }

    public void loadChart(){
        chartWebView.getSettings().setJavaScriptEnabled(true);
        chartWebView.getSettings().setDomStorageEnabled(true);
        // Example: endpoint E, resource text "/c?id=" and customer id 42 give "E/c?id=42"; the id
        // is appended directly, so the resource text must end where the id belongs.
        chartWebView.loadUrl(NortaRa.getInstance().getAccount().getEndpoint() + getString(R.string.url_balance_chart) + PreferenceStore.getInstance().getCustomerId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The chart is shown only in portrait; in landscape it is hidden but still loaded by the
        // call below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            chartWebView.setVisibility(View.VISIBLE);
        } else {
            chartWebView.setVisibility(View.GONE);
        }

        loadChart();
    }

    public void updateListAdapter() {
        ArrayAdapter<Balance> adapter;
        // The read can end after the screen was left; there is no list to update then.
        if (!isAdded()) return;
        // Portrait uses the portrait layout and adapter, any other orientation the landscape ones;
        // a new adapter is built on every call.
        if (Objects.requireNonNull(getActivity()).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeLayout.setVisibility(View.GONE);
            portraitLayout.setVisibility(View.VISIBLE);
            adapter = new BalancePortraitAdapter(requireActivity(), balances);
        }
        else {
            landscapeLayout.setVisibility(View.VISIBLE);
            portraitLayout.setVisibility(View.GONE);
            adapter = new BalanceLandscapeAdapter(requireActivity(), balances);
        }
        listView.setAdapter(adapter);
    }


    private class BalanceWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The chart stays hidden until onStart() or onConfigurationChanged() makes it visible again
            // in portrait.
            chartWebView.loadUrl("about:blank");
            chartWebView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens inside the chart view; returning true tells the view the load is
            // already handled.
            view.loadUrl(url);
            return true;
        }
    }

}
