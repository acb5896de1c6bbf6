/*
 * Lists the top gaining and losing tickers of the current market and opens a dialog per ticker for
 * a summary, a buy or sell order, or adding it to the watch list. onResume starts the load
 * whenever both lists are empty, and otherwise only redraws them. gainersSelected and portraitMode
 * together pick which of the four adapters updateList shows. The dialog and AddToWatchListTask
 * share the quoteDialog and progressDialog fields, so the task closes the dialog that opened it.
 */
package com.nortara.mobileclient.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.adapter.GainersLosersAdapter;
import com.nortara.mobileclient.adapter.GainersLosersLandscapeAdapter;
import com.nortara.mobileclient.model.GainersLosersItem;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.MiscUtils;
import com.nortara.mobileclient.uitility.NetworkChecker;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Shows the gainers and losers for ActivityNewQuote.marketId. Loading happens in a chain:
 * GainersLosersTask fills both lists and tickerIds, then PriceQuoteTask fetches the volumes for
 * those tickers and builds the four adapters, then updateList shows one of them.
 */
public class GainersLosersFragment extends BaseFragment implements
        android.view.View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    GainersLosersTask gainersLosersTask;
    ApiClient httpClient;
    private ProgressDialog progressDialog;
    /**
     * Static, so the value is shared by every instance and outlives a recreated fragment.
     * toggleLayoutMode flips it between 0 and 1, and a configuration change resets it to 0.
     */
    public static int layoutMode = 0;
    Button gainersButton, losersButton;
    public TextView changeTextView;
    TextView messageView;
    SegmentedGroup segmentedGroup;
    AlertDialog quoteDialog;
    GainersLosersAdapter gainersPortraitAdapter, losersPortraitAdapter;
    GainersLosersLandscapeAdapter gainersLandscapeAdapter, losersLandscapeAdapter;
    /**
     * Maps a ticker id to its volume field. It stays null until PriceQuoteTask gets a 200 reply
     * with a body.
     */
    public HashMap<String, String> volumes;
    ListView listView;
    LinearLayout linearLayoutLandscape, linearLayoutPortrait;
    boolean gainersSelected = true;
    /**
     * Filled by GainersLosersTask. The item click handler indexes these lists with the list
     * position, so each list must stay in the same order as the adapter built from it.
     */
    ArrayList<GainersLosersItem> gainersList = new ArrayList<>(), losersList = new ArrayList<>();
    /**
     * Comma-joined ticker ids sent to the price quote request, losers first and then gainers, each
     * followed by a comma: two tickers 12 and 34 give "12,34,".
     */
    private String tickerIds = "";
    /**
     * Read from the configuration when the view is created and updated on rotation. It chooses
     * between the portrait and landscape adapters and header layouts.
     */
    private boolean portraitMode = true;
    private PriceQuoteTask priceQuoteTask;
    Context context;

    /**
     * Must run before any task starts, because every task uses httpClient, and AddToWatchListTask
     * and PriceQuoteTask also use context.
     */
    private void initFields() {
        httpClient = new ApiClient();
        context = getActivity();
    }

    private void fetchGainersLosers() {
        gainersLosersTask = new GainersLosersTask();
        gainersLosersTask.execute();
    }

    /**
     * Besides finding the views, this routes all three click listeners to onClick and the
     * segmented group to onCheckedChanged.
     */
    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.gainer_losers_listview);
        changeTextView = (TextView) view.findViewById(R.id.watchList_change_tv);
        changeTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        gainersButton = (Button) view.findViewById(R.id.btn_gainers);
        losersButton = (Button) view.findViewById(R.id.btn_losers);
        messageView = (TextView) view.findViewById(R.id.descMessage);
        gainersButton.setSelected(true);
        linearLayoutLandscape = (LinearLayout) view.findViewById(R.id.linearLayoutLandscape);
        linearLayoutPortrait = (LinearLayout) view.findViewById(R.id.linearLayoutPortrait);
        changeTextView.setOnClickListener(this);
        gainersButton.setOnClickListener(this);
        losersButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String tickerId;
                // The list is chosen with the same flag updateList used to pick the adapter, so
                // the position points into the list on screen.
                if (gainersSelected)
                    tickerId = gainersList.get(position).getTickerId();
                else
                    tickerId = losersList.get(position).getTickerId();
                if (gainersSelected)
                    showQuoteDialog(position, tickerId, gainersList.get(position));
                else showQuoteDialog(position, tickerId, losersList.get(position));

            }
        });
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented5);
        segmentedGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Only the static layoutMode changes here. updateList itself branches on portraitMode.
     */
    public void toggleLayoutMode() {
        if (layoutMode == 0) {
            layoutMode = 1;
        } else if (layoutMode == 1) {
            layoutMode = 0;
        }
        updateList();
    }

    /**
     * Shows the selected list with the adapter for the current orientation. An empty list hides
     * the ListView, shows the matching "none found" text and returns early, leaving the button
     * selection and header layouts as they were. Until PriceQuoteTask has finished, the adapter
     * fields are still null, so a non-empty list is shown with no adapter.
     */
    void updateList() {
        if (gainersSelected) {
            if (gainersList.isEmpty()) {
                listView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.noGainersFound);
                return;
            } else {
                gainersButton.setSelected(true);
                losersButton.setSelected(false);
                messageView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(null);
                if (portraitMode) {
                    linearLayoutLandscape.setVisibility(View.GONE);
                    linearLayoutPortrait.setVisibility(View.VISIBLE);
                    listView.setAdapter(gainersPortraitAdapter);
                } else {
                    linearLayoutLandscape.setVisibility(View.VISIBLE);
                    linearLayoutPortrait.setVisibility(View.GONE);
                    listView.setAdapter(gainersLandscapeAdapter);
                }
            }

        } else {
            if (losersList.isEmpty()) {
                listView.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(R.string.noLosersFound);
                return;
            } else {
                losersButton.setSelected(true);
                gainersButton.setSelected(false);
                messageView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(null);
                if (portraitMode) {
                    linearLayoutLandscape.setVisibility(View.GONE);
                    linearLayoutPortrait.setVisibility(View.VISIBLE);
                    listView.setAdapter(losersPortraitAdapter);
                } else {
                    linearLayoutLandscape.setVisibility(View.VISIBLE);
                    linearLayoutPortrait.setVisibility(View.GONE);
                    listView.setAdapter(losersLandscapeAdapter);
                }
            }
        }

    }

    void loadSettingsMap() {
        HashMap<String, Integer> widgetMap = ThemeColorMaps.getInstance().getThemeMaps(context).get(GainersLosersFragment.class);
    }

    /**
     * Builds a new dialog for each call and keeps it in quoteDialog, where the button handlers and
     * AddToWatchListTask dismiss it. Every handler casts context to ActivityNewQuote, so the host
     * activity must be of that type.
     */
    public void showQuoteDialog(final int position, final String tickerId,
                                final GainersLosersItem item) {
        Locale locale = Locale.getDefault();
        Log.e(GainersLosersFragment.class.getSimpleName(),
                locale.getLanguage());

        quoteDialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(
                R.layout.gainers_losers_dialog_box, null);
        TextView tv_symbol = (TextView) dialogView
                .findViewById(R.id.tv_symbol);
        TextView tv_market = (TextView) dialogView
                .findViewById(R.id.tv_market);
        TextView tv_marketDesc = (TextView) dialogView
                .findViewById(R.id.marketDesc);
        TextView watchList_market = (TextView) dialogView
                .findViewById(R.id.watchlist_dialog_market);
        Button btn_add = (Button) dialogView.findViewById(R.id.btn_add);
        Button btn_sell = (Button) dialogView
                .findViewById(R.id.btn_placesellorder);
        Button btn_buy = (Button) dialogView
                .findViewById(R.id.btn_placebuyorder);
        Button btn_close = (Button) dialogView.findViewById(R.id.btn_close);
        Button btn_view_summery = (Button) dialogView
                .findViewById(R.id.btn_viewSummery);
        View divider = dialogView.findViewById(R.id.view2);

        btn_view_summery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quoteDialog.dismiss();
                ActivityHome.selectedTickerId = item.getTickerId();
                ActivityNewQuote activity = (ActivityNewQuote) context;
                activity.reloadQuote(item.getTickerId(), item.getSymbolAlias());

            }
        });

        // Sell passes false and buy passes true to returnToHome, together with the item's full
        // ticker id.
        btn_sell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quoteDialog.dismiss();
                ((ActivityNewQuote) context).returnToHome(false, item.getTickerId());
            }
        });
        btn_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quoteDialog.dismiss();
                ((ActivityNewQuote) context).returnToHome(true, item.getTickerId());
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quoteDialog.dismiss();
            }
        });

        try {
            tv_symbol.setText(item.getSymbolAlias());
            tv_market.setText(item.getMarketSymbol());
            tv_marketDesc.setText(item.getDescription());

            // A symbol alias containing "^" gets no buy or sell buttons, but it can still be
            // viewed or added to the watch list.
            if (item.getSymbolAlias().contains("^")) {
                btn_sell.setVisibility(View.GONE);
                btn_buy.setVisibility(View.GONE);
            }

            btn_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        AddToWatchListTask task = new AddToWatchListTask(
                                item.getTickerId(), position);
                        task.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // If any step in this block throws, the dialog is never shown. The view-only check
            // below still runs.
            quoteDialog.setView(dialogView);
            quoteDialog.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // Runs after show(), so the buttons vanish from the dialog already on screen. A view-only
        // account keeps only the close and summary buttons.
        if (NortaRa.getInstance().getAccount().isViewOnly()) {
            btn_sell.setVisibility(View.GONE);
            btn_buy.setVisibility(View.GONE);
            btn_add.setVisibility(View.GONE);

        }

    }

    /**
     * Sends one add-to-watch-list request. onPreExecute opens progressDialog and onPostExecute
     * closes it together with quoteDialog.
     */
    class AddToWatchListTask extends AsyncTask<Void, Void, Void> {
        String tickerId, response, requestUrl;
        NetworkChecker connectivityChecker = new NetworkChecker(context);

        AddToWatchListTask(String tickerId, int position) {
            // Keeps only the text before the first "|", so "123|X" sends "123". An id without "|"
            // is sent whole.
            this.tickerId = tickerId.split("\\|")[0];
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // If building the URL or the request throws, response stays null, and
                // onPostExecute treats that as an empty status.
                requestUrl = NortaRa.getInstance().getAccount().getEndpoint()
                        + context.getString(R.string.tickerAdd) + tickerId;
                response = httpClient.fetchText(requestUrl);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The reply is parsed as XML, and the first <result> element's status attribute
            // decides the outcome. "success" marks the watch list changed. Any other non-empty
            // status is shown as the message itself, and an empty status, or a reply that does not
            // parse (a failed request), gets the generic retry message.
            Document doc = MiscUtils.parseXml(response);
            NodeList nl = doc == null ? null : doc.getElementsByTagName("result");
            String status = nl == null ? "" : nl.item(0).getAttributes().getNamedItem("status")
                    .getNodeValue();

            if (status.equals("success")) {
                ActivityNewQuote activity = (ActivityNewQuote) context;
                activity.app.synced = true;
                Toast.makeText(context, R.string.addSuccess, Toast.LENGTH_LONG)
                        .show();
            } else if (!status.equalsIgnoreCase("")) {
                Toast.makeText(context, status, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.pleaseTryAfterSomeTime,
                        Toast.LENGTH_LONG).show();
            }

            // Runs in all three outcomes, so the quote dialog always closes once the request
            // finishes.
            quoteDialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing request");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // A missing connection replaces the progress dialog with an alert before the request
            // is sent.
            if (!connectivityChecker.isConnected()) {
                progressDialog.dismiss();
                MiscUtils.showSimpleAlert(context,
                        getString(R.string.internet_connection_error),
                        getString(R.string.no_internet_connection));
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gainers_losers,
                container, false);
        initFields();
        // Set before bindViews and any load so that the first updateList picks the right adapter
        // and header.
        portraitMode = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        bindViews(view);
        loadSettingsMap();
        new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                fetchGainersLosers();
            }
        };
        return view;
    }

    /**
     * Only a task that is still running is cancelled. After cancel, AsyncTask skips onPostExecute,
     * so no PriceQuoteTask is started for a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gainersLosersTask != null
                && gainersLosersTask.getStatus() == AsyncTask.Status.RUNNING)
            gainersLosersTask.cancel(true);
    }

    /**
     * Loads both lists for ActivityNewQuote.marketId, then hands off to PriceQuoteTask.
     */
    private class GainersLosersTask extends AsyncTask<Void, Void, Void> {
        String json, responseString;

        /**
         * Built in the field initializer, which runs on the calling thread when the task is
         * created. getString there needs the fragment to be attached.
         */
        String requestUrl = NortaRa.getInstance().getAccount().getEndpoint()
                + getString(R.string.gainersLosersUrl);
        JSONArray losers = null, gainers = null;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A failed request leaves responseString null. onPostExecute then skips parsing
                // but still starts PriceQuoteTask with the current tickerIds.
                responseString = httpClient.fetchMarketData(requestUrl,
                        ActivityNewQuote.marketId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (responseString != null) {
                json = responseString;
                try {
                    JSONObject jObj = new JSONObject(json);
                    // The counts are compared as strings. A list is cleared and refilled only when
                    // its count is not "0", so a "0" count leaves that list as it was.
                    if (!jObj.getString("losersCount").equalsIgnoreCase("0")) {
                        losers = jObj.getJSONArray("losers");
                        losersList.clear();
                        for (int i = 0; i < losers.length(); i++) {
                            JSONObject obj = losers.getJSONObject(i);
                            tickerIds += obj.getString("TickerID") + ",";
                            GainersLosersItem item = new GainersLosersItem(
                                    obj.getString("TickerID"),
                                    obj.getString("SymbolAlias"),
                                    obj.getString("Description"),
                                    obj.getString("LastDelta"),
                                    obj.getString("ChangePercent"),
                                    obj.getString("LastPrice"),
                                    obj.getString("MarketSymbol"));
                            losersList.add(item);
                        }
                    }
                    if (!jObj.getString("gainersCount").equalsIgnoreCase("0")) {
                        gainers = jObj.getJSONArray("gainers");
                        gainersList.clear();
                        for (int i = 0; i < gainers.length(); i++) {
                            JSONObject obj = gainers.getJSONObject(i);
                            tickerIds += obj.getString("TickerID") + ",";
                            GainersLosersItem item = new GainersLosersItem(
                                    obj.getString("TickerID"),
                                    obj.getString("SymbolAlias"),
                                    obj.getString("Description"),
                                    obj.getString("LastDelta"),
                                    obj.getString("ChangePercent"),
                                    obj.getString("LastPrice"),
                                    obj.getString("MarketSymbol"));
                            gainersList.add(item);
                        }
                    }
                    // When both counts are "0", the message is shown and the method returns before
                    // PriceQuoteTask runs, so the adapters and the list keep whatever they held.
                    if (jObj.getString("gainersCount").equalsIgnoreCase("0") &&
                            jObj.getString("losersCount").equalsIgnoreCase("0")) {
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(R.string.noMarketsFound);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Also reached after a JSONException, for example a missing key. The items parsed
            // before the error stay in the lists.
            priceQuoteTask = new PriceQuoteTask();
            priceQuoteTask.execute();

        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Fetches quote lines for tickerIds as line-based text. It fills volumes from column 0
     * (ticker) to column 15 (volume). For a row "123,a,b,...", the key is "123" and the value is
     * its 16th field.
     */
    private class PriceQuoteTask extends AsyncTask<Void, Void, Void> {
        String responseText;

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                String url = NortaRa.getInstance().getAccount().getEndpoint()
                        + context.getString(R.string.priceQuote);
                responseText = httpClient.fetchMarketIndex(url, "0", "0",
                        context.getString(R.string.langId), tickerIds);
                // volumes is replaced only on a 200 reply with a body. Otherwise the adapters
                // get the previous map, which may still be null.
                if (httpClient.lastStatusCode == 200 && responseText != null) {
                    volumes = new HashMap<String, String>();
                    String[] lines = responseText.split("[\r\n]+");
                    // data rows start after the first two lines
                    for (int i = 2; i < lines.length; i++) {
                        String[] fields = lines[i].split(",");
                        // A row with fewer than 16 fields throws here. The outer catch then ends
                        // the loop, keeping the rows already read.
                        volumes.put(fields[0], fields[15]);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The two adapters for each list receive the same list object, and all four receive
            // the same volumes map, which may be null.
            gainersPortraitAdapter = new GainersLosersAdapter(GainersLosersFragment.this, context, gainersList, volumes);
            losersPortraitAdapter = new GainersLosersAdapter(GainersLosersFragment.this, context, losersList, volumes);
            gainersLandscapeAdapter = new GainersLosersLandscapeAdapter(GainersLosersFragment.this, context, gainersList, volumes);
            losersLandscapeAdapter = new GainersLosersLandscapeAdapter(GainersLosersFragment.this, context, losersList, volumes);
            updateList();
        }

    }

    /**
     * button21 selects gainers and button22 selects losers. Any other id keeps the current choice,
     * but the list is still redrawn.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.button21) {
            gainersSelected = true;
        } else if (checkedId == R.id.button22) {
            gainersSelected = false;
        }
        updateList();
    }

    /**
     * The underlined change text toggles the layout mode, and the two buttons do the same job as
     * the segmented control.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watchList_change_tv:
                toggleLayoutMode();
                break;
            case R.id.btn_gainers:
                gainersSelected = true;
                updateList();
                break;
            case R.id.btn_losers:
                gainersSelected = false;
                updateList();
                break;
            default:
                break;
        }
    }

    /**
     * Android calls this only when the activity handles configuration changes itself. Orientations
     * other than portrait and landscape leave portraitMode and the list unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutMode = 0;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                portraitMode = true;
                updateList();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                portraitMode = false;
                updateList();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch is repeated on every resume while both lists remain empty, for example after a
        // reply with both counts "0".
        if (gainersList.isEmpty() && losersList.isEmpty())
            fetchGainersLosers();
        else
            updateList();
    }

}
