/*
 * Searches ticker symbols on the server, lists the matches and opens the quote screen for the one
 * picked, showing recently viewed tickers when no search is shown. onCreateView creates the API
 * client and context, binds and themes the views, wires the search field, the search, cancel and
 * list handlers, and then fills the list from the recent store. A search clears the shared tickers
 * list and runs SearchTask, which calls the API off the main thread and appends parsed rows to
 * tickers in onPostExecute. The list adapter, the row click handler and the quote dialog all index
 * into that same tickers list, so it must stay the list the adapter was given. Tapping a row saves
 * it as recent and opens a dialog whose button starts ActivityNewQuote.
 */
package com.nortara.mobileclient.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.adapter.SearchListAdapter;
import com.nortara.mobileclient.model.AssetInfo;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.MiscUtils;
import com.nortara.mobileclient.uitility.RecentMapStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {
    ListView quoteList;
    ImageView indicator;
    EditText symbolEditText;
    ApiClient apiClient;
    Context context;
    public Button searchButton, cancelButton;
    /**
     * Filled by applyTheme and read again by showQuoteDialog for the divider colour, so applyTheme
     * must have run before any dialog opens.
     */
    HashMap<String, Integer> themeColors;
    TextView recentText;
    AlertDialog searchDialog;
    /**
     * True while a SearchTask is running. Neither the search button nor the keyboard's search
     * action starts a second search until onPostExecute clears this flag.
     */
    boolean searching = false;
    /**
     * Rows of whatever the list currently shows, either recent items or search results. Row clicks
     * and the quote dialog look items up here by list position.
     */
    ArrayList<AssetInfo> tickers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View searchMainView = inflater.inflate(R.layout.fragment_search, null, false);
        // Order matters here. initState sets the context that applyTheme and loadRecentQuotes use,
        // and bindViews must fill the view fields before applyTheme styles them.
        initState();
        bindViews(searchMainView);
        applyTheme();
        symbolEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and only while none is
                // running. Returning false leaves the event to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String symbol = symbolEditText.getText().toString();
                    if (symbol.equals("")) {
                        Toast.makeText(context, R.string.please_enter_symbol, Toast.LENGTH_LONG).show();
                    } else if (!searching) {
                        searching = true;
                        // Cleared before the task starts, because onPostExecute appends its
                        // results to this same list; the list shows no rows until then.
                        tickers.clear();
                        quoteList.setAdapter(null);
                        new SearchTask(symbol).execute();
                    }
                }
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, whether or not a search then starts.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(symbolEditText.getWindowToken(), 0);
                if (!searching) {
                    String symbol = symbolEditText.getText().toString();
                    if (!symbol.equals("")) {
                        searching = true;
                        tickers.clear();
                        quoteList.setAdapter(null);
                        new SearchTask(symbol).execute();
                    } else {
                        // An empty query clears the rows here, while the keyboard path only shows
                        // the toast and leaves the current rows in place.
                        quoteList.setAdapter(null);
                        Toast.makeText(context, R.string.please_enter_symbol, Toast.LENGTH_LONG).show();
                    }

                } else {
                    // A tap during a running search only shows a short notice; the running task is
                    // left alone.
                    Toast.makeText(context, getString(R.string.searching), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(symbolEditText.getWindowToken(), 0);
                // After the text is cleared, loadRecentQuotes brings back the recent list. If the
                // store is null or empty it changes nothing, so rows already shown stay. A running
                // SearchTask is not stopped, and its results replace the list when it finishes.
                symbolEditText.setText("");
                loadRecentQuotes();
            }
        });

        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For search rows, getPrecision holds the TickerID that onPostExecute stored
                // there. It is passed on as a string, so TickerID 42 becomes "42".
                RecentMapStore.saveRecent(tickers.get(position), context);
                showQuoteDialog(position, String.valueOf(tickers.get(position).getPrecision()));
            }
        });
        loadRecentQuotes();
        return searchMainView;
    }

    private void initState(){
        apiClient = new ApiClient();
        context = getActivity();
        tickers = new ArrayList<AssetInfo>();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    public void loadRecentQuotes() {
        // The recent map is read once for the null check, once for the emptiness check and once
        // for the copy. When it is null or empty, the list, tickers and recentText all stay as
        // they were.
        if(RecentMapStore.loadRecentMap(context) != null) {
            if(!RecentMapStore.loadRecentMap(context).isEmpty()){
                recentText.setVisibility(View.VISIBLE);
                recentText.setText(context.getString(R.string.recentlyViewd));

                // tickers now points to a new list. A later search clears this new list, and the
                // adapter built below holds it.
                tickers = new ArrayList<>(RecentMapStore.loadRecentMap(context).values());

                // Most recently viewed first
                Collections.sort(tickers, new Comparator<AssetInfo>() {
                    @Override
                    public int compare(AssetInfo recent1, AssetInfo recent2) {
                        // The arguments are swapped so larger timestamps sort first: timestamps
                        // 100, 300 and 200 come out as 300, 200, 100.
                        return Double.compare(recent2.getTimestamp(), recent1.getTimestamp());
                    }
                });

                SearchListAdapter searchListAdapter = new SearchListAdapter(context, tickers);
                quoteList.setAdapter(searchListAdapter);
            }
        }

    }

    private void bindViews(View searchMainView) {
        quoteList = (ListView) searchMainView.findViewById(R.id.quoteList);
        symbolEditText = (EditText) searchMainView.findViewById(R.id.quoteEditText);
        cancelButton = (Button) searchMainView.findViewById(R.id.quoteCancel);
        searchButton = (Button) searchMainView.findViewById(R.id.quoteSearch);
        indicator = (ImageView) searchMainView.findViewById(R.id.imgIndicator);
        recentText = (TextView) searchMainView.findViewById(R.id.tvRecentText);
    }

    void applyTheme() {
        // The theme maps are keyed by fragment class. The entries read here and in showQuoteDialog
        // are resource ids that are resolved with ContextCompat.
        themeColors = ThemeColorMaps.getInstance().getThemeMaps(context).get(SearchFragment.class);
        symbolEditText.setBackground(ContextCompat.getDrawable(context, themeColors.get("searchEditText")));
        recentText.setTextColor(ContextCompat.getColor(context, themeColors.get("tvRecentText")));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class SearchTask extends AsyncTask<Void, Void, Void> {
        String result, requestUrl;
        String symbol;

        private SearchTask(String symbol) {
            // Built in the constructor, which runs on the main thread, so doInBackground only
            // reads plain fields.
            requestUrl = NortaRa.getInstance().getAccount().getEndpoint() + getString(R.string.searchTickerApi);
            // Only spaces are encoded; for example "AB C" becomes "AB%20C". A query of only spaces
            // passes the empty check and is sent this way.
            this.symbol = symbol.replace(" ", "%20");
        }


        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failed request leaves result empty, which onPostExecute reports as an error.
                result = apiClient.searchTickers(requestUrl, symbol);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Hidden on every outcome, since onPreExecute showed it before the request.
            indicator.setVisibility(View.INVISIBLE);
            if (result != null) {
                try {
                    // The response must be a JSON array. Any other text, or a missing key in a
                    // row, throws JSONException and shows the retry alert, and rows parsed before
                    // the failure stay in tickers and are listed below.
                    JSONArray jsonArray = new JSONArray(result);
                    // On an empty array the query is cleared and searching is reset before
                    // returning; the list stays without rows.
                    if(jsonArray.length() == 0){
                        MiscUtils.showSimpleAlert(context, getString(R.string.error), getString(R.string.no_symbol_found));
                        symbolEditText.setText("");
                        searching = false;
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        AssetInfo assetInfo = new AssetInfo();
                        // The JSON keys go into AssetInfo setters with different names: TickerID
                        // into precision, MarketID into placeholder and MarketSymbol into
                        // imageUrl. The row click and the quote dialog read them back through the
                        // matching getters.
                        assetInfo.setPrecision(jsonObject.getInt("TickerID"));
                        assetInfo.setPlaceholder(jsonObject.getString("MarketID"));
                        assetInfo.setSymbol(jsonObject.getString("IDCSymbol"));
                        assetInfo.setImageUrl(jsonObject.getString("MarketSymbol"));
                        assetInfo.setName(jsonObject.getString("Desc"));
                        tickers.add(assetInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MiscUtils.showSimpleAlert(context, getString(R.string.error), getString(R.string.pleaseTryAfterSomeTime));
                }
            } else {
                // When result is null nothing is parsed. The steps below still reset searching and
                // show tickers, which was cleared when the search began, so the list has no rows.
                Log.e("Error", "No Data Found");
            }
            SearchListAdapter searchListAdapter = new SearchListAdapter(context, tickers);
            // Reset here on every path except the empty-array return, which resets it itself
            // before leaving.
            searching = false;
            // The recent header is hidden because the list now holds search results.
            recentText.setVisibility(View.GONE);
            quoteList.setAdapter(searchListAdapter);
        }

        @Override
        protected void onPreExecute() {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    public void showQuoteDialog(final int position, final String tickerId) {
        // A new dialog is built on each tap. The field keeps the latest one so its buttons can
        // dismiss it.
        searchDialog = new AlertDialog.Builder(context).create();
        View alertView = LayoutInflater.from(context).inflate(R.layout.template_search_dialog, null);
        TextView tvSymbol = (TextView) alertView.findViewById(R.id.tv_symbol);
        TextView marketDesc = (TextView) alertView.findViewById(R.id.marketDesc);
        View divider = alertView.findViewById(R.id.view3);
        Button btnClose = (Button) alertView.findViewById(R.id.btn_close);
        Button btnViewSummery = (Button) alertView.findViewById(R.id.btn_viewSummery);
        divider.setBackgroundColor(ContextCompat.getColor(context, themeColors.get("view")));
        tvSymbol.setText(tickers.get(position).getSymbol());
        marketDesc.setText(tickers.get(position).getName());
        btnViewSummery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
                // The chosen ticker id is stored in the static ActivityHome field and also passed
                // as an extra. The symbol fills both tickerSymbol and titleSymbol, and
                // marketSymbol comes from the imageUrl getter, which holds MarketSymbol for search
                // rows.
                ActivityHome.selectedTickerId = tickerId;
                Intent intent = new Intent(context, ActivityNewQuote.class);
                intent.putExtra("tickerId", tickerId);
                intent.putExtra("tickerSymbol", tickers.get(position).getSymbol());
                intent.putExtra("titleSymbol", tickers.get(position).getSymbol());
                intent.putExtra("marketSymbol", tickers.get(position).getImageUrl());
                startActivity(intent);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDialog.dismiss();
            }
        });
        searchDialog.setView(alertView);
        searchDialog.show();
    }
}
