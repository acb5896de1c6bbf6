/*
 * Shows a market watchlist with live prices. The market list comes from a cache file or from
 * MarketListLoadTask and fills the spinner. Picking a market runs WatchlistLoadTask, which builds
 * the comma-separated selectedTickers; PriceQuoteTask then loads full rows into quotes. After each
 * price result the list is rebuilt or its adapter is notified, and refreshTimer restarts, so two
 * seconds later an incremental PriceQuoteTask runs, passing the lastQuoteId from the previous
 * reply. Portrait uses a three- or five-column adapter depending on isCompactMode, landscape uses
 * its own adapter, and search mode swaps in SearchListAdapter.
 */
package com.nortara.mobileclient.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.adapter.NavSectionAdapter;
import com.nortara.mobileclient.adapter.SearchListAdapter;
import com.nortara.mobileclient.adapter.WatchlistAdapter;
import com.nortara.mobileclient.adapter.WatchlistLandscapeAdapter;
import com.nortara.mobileclient.adapter.WatchlistThickAdapter;
import com.nortara.mobileclient.constants.AppConfig;
import com.nortara.mobileclient.language.LanguageHelper;
import com.nortara.mobileclient.model.AssetInfo;
import com.nortara.mobileclient.model.MarketItem;
import com.nortara.mobileclient.model.Quote;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.DialogHelper;
import com.nortara.mobileclient.uitility.MiscUtils;
import com.nortara.mobileclient.uitility.NetworkChecker;
import com.nortara.mobileclient.uitility.RecentMapStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Contains both portrait and landscape views
 */

public class WatchListFragment extends BaseFragment {

	/**
	 * Shown by AddRemoveTickerTask from onPreExecute until onPostExecute; each task replaces it
	 * with a new instance.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Set by updateOrientationFlag and onConfigurationChanged; it decides which adapter
	 * refreshListView builds.
	 */
	public boolean isPortrait = false;
	/**
	 * The host activity, captured in initServices; listeners cast it to ActivityHome.
	 */
	Context context;
	/**
	 * A single ApiClient shared by every task, so its lastStatusCode belongs to whichever request
	 * finished last.
	 */
	ApiClient httpClient;
	NetworkChecker networkChecker;
	// Async Tasks
	PriceQuoteTask priceQuoteTask;
	/**
	 * These are kept so that onPause, the spinner listener and reloads can cancel them.
	 * marketListLoadTask also stays non-null after a run, which stops parseMarketList from
	 * starting another fetch.
	 */
	MarketListLoadTask marketListLoadTask;
	WatchlistLoadTask watchlistLoadTask;

	// UI view components
	LinearLayout portraitLayout;
	LinearLayout landscapeLayout;
	private RelativeLayout watchListHeader;
	private RelativeLayout watchListHeaderInner;
	/**
	 * A single ListView serves every mode; refreshListView swaps its adapter.
	 */
	ListView watchListView;
	Spinner marketSpinner;
	/**
	 * Shows the chosen market's name; clicking it opens the spinner.
	 */
	TextView watchListLabel;
	/**
	 * The dialog last built by showTickerDialog; the listener classes and AddRemoveTickerTask
	 * dismiss it through this field.
	 */
	AlertDialog dialog;
	TextView securityTitle, securityTitleLandscape, dummyTitle2, dummyTitle4, dummyTitle5, dummyTitle6, dummyTitle7, dummyTitle8;
	public TextView volumeTitleLandscape;
	public TextView watchListChangeText;
	/**
	 * indicatorLayout covers the list while a search runs, searchLayout holds the search bar, and
	 * selectSymbolHeading is shown only with search results.
	 */
	RelativeLayout indicatorLayout,
			searchLayout, selectSymbolHeading;
	/**
	 * A one-shot countdown created in onCreateView. Each time it finishes it starts one
	 * incremental PriceQuoteTask, and it runs again only when restartRefreshTimer is called.
	 */
	CountDownTimer refreshTimer;
	/**
	 * Set after every finished price request. When true, onResume rebuilds the list instead of reloading
	 * it.
	 */
	public boolean needsRefresh = false;
	View rootView;

	// check either to show logo or not
	public boolean showSecurityDetails;
	EditText searchEditText;
	// tool icons
	ImageView searchButton, searchBackButton, changeViewButton, statusIndicator;

	// true while search results are shown instead of the watchlist
	public boolean isSearchMode = false;


	// keeps track of the selected market
	int marketId;

	// used to keeps track that user is adding or deleting ticker
	public boolean isAddingTicker;

	// column layout index, cycled by the change button
	public static int columnLayout;
	// scroll tracker for maintaining scroll position at refresh
	int scrollPosition;

	// three column layout when true
	public boolean isCompactMode;

	/**
	 * True while the search bar is open; the search icon toggles it, and a search with no matches
	 * clears it.
	 */
	public boolean searchVisible = false;

	// holds theme resource ids
	HashMap<String, Integer> colorResourceMap;

	// model objects
	NodeList marketNodes;
	String rawMarketXml;
	/**
	 * The cache file for the market list, named by a hash of "MarketList" and the account;
	 * MarketListLoadTask writes each successful reply here.
	 */
	File marketListCacheFile;
	/**
	 * Spinner entries, where the spinner position equals the list index. After a complete parse,
	 * index 0 is the user's own watchlist with id "0".
	 */
	ArrayList<MarketItem> marketItems = new ArrayList<MarketItem>();
	/**
	 * A scratch list used while WatchlistLoadTask joins ticker ids; it is cleared once they are
	 * joined.
	 */
	ArrayList<String> tickerIdList = new ArrayList<String>();
	/**
	 * The rows the watchlist adapters display. A full load replaces them; an incremental load
	 * updates the same Quote objects in place.
	 */
	ArrayList<Quote> quotes = new ArrayList<Quote>();
	/**
	 * Filled by SearchTickerTask and cleared before each new search; in search mode, dialog
	 * positions index this list.
	 */
	ArrayList<AssetInfo> searchResults = new ArrayList<AssetInfo>();
	/**
	 * Maps a ticker id to its priceDecimals attribute from a market's ticker list. It is passed to
	 * each adapter and cleared when the market changes.
	 */
	HashMap<String, String> priceDecimalsMap = new HashMap<String, String>();


	// var keeps track of refresh state 0, when refresh or 1 if normal refresh
	// of prices
	int refreshState = 0;
	// true while the first spinner entry is selected
	boolean spinnerFirstSelection;

	/**
	 * Comma-separated ticker ids sent with every price request. When it is empty, the timer starts
	 * no request, so polling stops.
	 */
	String selectedTickers = "0";
	/**
	 * The first line of the latest price reply, passed back on each incremental request; every
	 * reload resets it to "0".
	 */
	String lastQuoteId = "0";
	/**
	 * The element and attribute names read from a market's ticker XML in WatchlistLoadTask.
	 */
	String tickerTagName = "Ticker";
	String tickerIdAttribute = "tickerId";
	/**
	 * refreshListView rebuilds these adapters. notifyAdapters refreshes the one matching the
	 * current mode; if that one was never built, the exception is caught and logged.
	 */
	WatchlistThickAdapter threeColumnAdapter;
	WatchlistAdapter fiveColumnAdapter;
	WatchlistLandscapeAdapter landscapeAdapter;
	private NavSectionAdapter marketSpinnerAdapter;

	/**
	 * Must run before anything uses context, httpClient or networkChecker, which is why
	 * onCreateView calls it first.
	 */
	private void initServices() {
		this.context = getActivity();
		this.httpClient = new ApiClient();

		this.networkChecker = new NetworkChecker(context);
	}

	/**
	 * PriceQuoteTask calls this again before rebuilding, so the adapter follows the orientation at
	 * that moment.
	 */
	private void updateOrientationFlag() {
		int orientation = context.getResources().getConfiguration().orientation;
		this.isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Shows the alert only while the fragment is attached, since getString needs an attached
	 * fragment.
	 */
	private void showConnectionError() {
		if (context != null && isAdded()) {
			MiscUtils.showSimpleAlert(context,
					context.getString(R.string.internet_connection_error),
					getString(R.string.no_internet_connection));
		}
	}

	/**
	 * The timer is null until onCreateView creates it; start() begins a new two-second countdown.
	 */
	private void restartRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.start();
		}
	}

	/**
	 * Appends markets from the document to marketItems, so a caller that reloads clears the list
	 * first. A missing attribute throws NullPointerException, which starts a network reload unless
	 * the document came from one.
	 */
	private void parseMarketList(Document document) {
		// A null document leaves the list and the spinner unchanged and starts no reload.
		if (document == null)
			return;
		try {
			marketNodes = document.getElementsByTagName("market");
			for (int i = 0; i < marketNodes.getLength(); i++) {
				MarketItem marketItem = new MarketItem();
				marketItem.setId(marketNodes.item(i).getAttributes()
						.getNamedItem("id").getNodeValue());
				// The language is read for each market: English uses the description attribute and
				// any other language uses arabicName.
				String currentLanguage = LanguageHelper
						.getCurrentLanguage(context);
				String marketName;
				if (currentLanguage.equalsIgnoreCase("English"))
					marketName = marketNodes.item(i).getAttributes()
							.getNamedItem("description").getNodeValue();
				else
					marketName = marketNodes.item(i).getAttributes()
							.getNamedItem("arabicName").getNodeValue();
				marketItem.setName(marketName);
				marketItems.add(marketItem);
			}
			MarketItem myWatchlist = new MarketItem();
			myWatchlist.setId("0");
			myWatchlist.setName(getString(R.string.my_watchlist));
			// Inserted at index 0 after the loop, so spinner position 0 is the user's own
			// watchlist with market id "0".
			marketItems.add(0, myWatchlist);
			marketSpinnerAdapter = new NavSectionAdapter(marketItems, context);
			marketSpinner.setAdapter(marketSpinnerAdapter);
			MiscUtils.adjustSpinnerHeight(marketSpinner, context, marketSpinnerAdapter);
			// The stored selection goes back to the user's watchlist when no market is stored, or
			// when the saved endpoint differs from the account's. This keeps a market id from
			// another endpoint from being reused.
			if (PreferenceStore.getInstance().getMarketId(context).equals("")
					|| !PreferenceStore.getInstance().getHostWatch(getActivity()).equals(NortaRa.getInstance().getAccount().getEndpoint())) {
				PreferenceStore.getInstance().setMarketId(getActivity(),
						marketItems.get(0).getId());
				PreferenceStore.getInstance().setIndex(getActivity(), 0);
				PreferenceStore.getInstance().setHostWatch(getActivity(),
						NortaRa.getInstance().getAccount().getEndpoint());
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			// Reload if the parsing of the cached list fails; a fetched list that fails is not
			// fetched again, as it would fail the same way.
			if (marketListLoadTask == null) {
				marketListLoadTask = new MarketListLoadTask();
				marketListLoadTask.execute();
			}
		}
	}

	/**
	 * Needs rootView to be inflated first. Plain ItemClickListener instances dispatch by view id,
	 * so a view wired here with no matching case does nothing on click.
	 */
	private void bindViews() {
		portraitLayout = (LinearLayout) rootView
				.findViewById(R.id.portrate_LinearLayout);
		landscapeLayout = (LinearLayout) rootView
				.findViewById(R.id.landscape_LinearLayout);
		watchListHeader = (RelativeLayout) rootView
				.findViewById(R.id.rlWatchListLabel);
		watchListHeaderInner = (RelativeLayout) rootView
				.findViewById(R.id.rlWatchListLabelInner);
		watchListView = (ListView) rootView.findViewById(R.id.watchListview);
		marketSpinner = (Spinner) rootView
				.findViewById(R.id.spinnerMarketList);
		watchListLabel = (TextView) rootView.findViewById(R.id.tvWatchListLabel);
		changeViewButton = (ImageView) rootView.findViewById(R.id.imageViewChange);
		statusIndicator = (ImageView) rootView.findViewById(R.id.imageindicatore);
		searchButton = (ImageView) rootView.findViewById(R.id.imageSearch);
		searchBackButton = (ImageView) rootView.findViewById(R.id.imageSearchback);
		watchListChangeText = (TextView) rootView.findViewById(R.id.watchList_change_tv);
		searchEditText = (EditText) rootView.findViewById(R.id.searchEdittext);
		indicatorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_indicator);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search);
		selectSymbolHeading = (RelativeLayout) rootView.findViewById(R.id.selectSymbolHeading);

		searchButton.setOnClickListener(new ItemClickListener());
		watchListChangeText.setOnClickListener(new ItemClickListener());
		changeViewButton.setOnClickListener(new ItemClickListener());
		searchBackButton.setOnClickListener(new ItemClickListener());
		watchListLabel.setOnClickListener(new ItemClickListener());

		securityTitle = (TextView) rootView
				.findViewById(R.id.tvSecurityTitle);
		securityTitle.setOnClickListener(new ItemClickListener());
		securityTitleLandscape = (TextView) rootView
				.findViewById(R.id.tvSecurityTitleLandscape);
		securityTitleLandscape.setOnClickListener(new ItemClickListener());
		dummyTitle2 = (TextView) rootView.findViewById(R.id.tvDummyTitle2);
		dummyTitle4 = (TextView) rootView.findViewById(R.id.tvDummyTitle4);
		dummyTitle5 = (TextView) rootView.findViewById(R.id.tvDummyTitle5);
		dummyTitle6 = (TextView) rootView.findViewById(R.id.tvDummyTitle6);
		dummyTitle7 = (TextView) rootView.findViewById(R.id.tvDummyTitle7);
		dummyTitle8 = (TextView) rootView.findViewById(R.id.tvDummyTitle8);
		volumeTitleLandscape = (TextView) rootView
				.findViewById(R.id.tvVolumeTitleLandscape);
		volumeTitleLandscape.setOnClickListener(new ItemClickListener());
	}

	/**
	 * The stored counter runs 0..4 in portrait and 0..2 in landscape, then wraps to 0. columnLayout
	 * gets the value before the step. E.g. in portrait, stored 4 gives columnLayout 4 and stores 0;
	 * stored 1 gives columnLayout 1 and stores 2.
	 */
	public void cycleColumnLayout() {
		columnLayout = PreferenceStore.getInstance().getChangeCount(getActivity());
		if (isPortrait ? columnLayout >= 4 : columnLayout >= 2) {
			PreferenceStore.getInstance().setChangeCount(getActivity(), 0);
		} else {
			PreferenceStore.getInstance().setChangeCount(getActivity(), columnLayout + 1);
		}
		// refreshListView reads the stored counter again, so after this call columnLayout holds
		// the stepped value; in portrait, 4 becomes 0 and 1 becomes 2.
		refreshListView();
	}

	/**
	 * No adapter is notified in search mode. manualCall true comes from an incremental price
	 * update and restarts polling; the header toggle passes false and leaves the timer alone.
	 */
	public void notifyAdapters(boolean manualCall) {
		if (isPortrait && isCompactMode && !isSearchMode) {
			try {
				threeColumnAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isPortrait && !isCompactMode && !isSearchMode) {
			try {
				fiveColumnAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (!isPortrait && !isSearchMode) {
			try {
				landscapeAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (manualCall) {
			restartRefreshTimer();
			statusIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds the list for the current orientation, compact flag and search mode. The search
	 * branches return early, so they neither restore the scroll position nor restart the timer.
	 */
	public void refreshListView() {
		// read the stored layout settings
		PreferenceStore.getInstance().getThick(getActivity());
		// After a rebuild, columnLayout always mirrors the stored value, whatever was set before.
		columnLayout = PreferenceStore.getInstance().getChangeCount(getActivity());

		// 3COLUMN
		if (isPortrait && isCompactMode) {
			if (!isSearchMode) {
				landscapeLayout.setVisibility(View.GONE);
				selectSymbolHeading.setVisibility(View.GONE);
				portraitLayout.setVisibility(View.VISIBLE);
				threeColumnAdapter = new WatchlistThickAdapter(WatchListFragment.this,
						context, quotes, priceDecimalsMap, marketId);
				// The old adapter is detached before the new three-column one is set.
				watchListView.setAdapter(null);
				watchListView.setVisibility(View.VISIBLE);
				changeViewButton
						.setImageResource(colorResourceMap
								.get("imageViewChangeThree"));
				watchListView.setAdapter(threeColumnAdapter);
			} else {
				portraitLayout.setVisibility(View.GONE);
				selectSymbolHeading.setVisibility(View.VISIBLE);
				SearchListAdapter searchListAdapter = new SearchListAdapter(
						context, searchResults);
				indicatorLayout.setVisibility(View.GONE);
				watchListView.setVisibility(View.VISIBLE);
				watchListView.setAdapter(searchListAdapter);
				return;
			}
		}
		// 5COLUMN
		else if (isPortrait) {
			if (!isSearchMode) {
				portraitLayout.setVisibility(View.VISIBLE);
				selectSymbolHeading.setVisibility(View.GONE);
				fiveColumnAdapter = new WatchlistAdapter(WatchListFragment.this,
						context, quotes, priceDecimalsMap, marketId);
				watchListView.setAdapter(null);
				changeViewButton
						.setImageResource(colorResourceMap
								.get("imageViewChangeFive"));
				watchListView.setAdapter(fiveColumnAdapter);
			} else {
				portraitLayout.setVisibility(View.GONE);
				selectSymbolHeading.setVisibility(View.VISIBLE);
				SearchListAdapter searchListAdapter = new SearchListAdapter(
						context, searchResults);
				indicatorLayout.setVisibility(View.GONE);
				watchListView.setVisibility(View.VISIBLE);
				watchListView.setAdapter(searchListAdapter);
				return;
			}
		}
		// LANDSCAPE
		else {
			if (!isSearchMode) {
				landscapeAdapter = new WatchlistLandscapeAdapter(context,
						quotes, priceDecimalsMap, marketId, WatchListFragment.this);
				if (isCompactMode) {
					changeViewButton
							.setImageResource(colorResourceMap
									.get("imageViewChangeThree"));
				} else {
					changeViewButton
							.setImageResource(colorResourceMap
									.get("imageViewChangeFive"));
				}
				portraitLayout.setVisibility(View.GONE);
				selectSymbolHeading.setVisibility(View.GONE);
				landscapeLayout.setVisibility(View.VISIBLE);
				watchListView.setAdapter(landscapeAdapter);
			} else {
				portraitLayout.setVisibility(View.GONE);
				landscapeLayout.setVisibility(View.GONE);
				selectSymbolHeading.setVisibility(View.VISIBLE);
				SearchListAdapter searchListAdapter = new SearchListAdapter(
						context, searchResults);
				indicatorLayout.setVisibility(View.GONE);
				watchListView.setVisibility(View.VISIBLE);
				watchListView.setAdapter(searchListAdapter);
				return;
			}
		}

		// restore the scroll position
		watchListView.setSelection(scrollPosition);
		// Every rebuild outside search mode restarts the countdown, which is what keeps polling
		// going after a full load.
		restartRefreshTimer();
		// Hides the blue or green dot that was shown when a load or poll began.
		statusIndicator.setVisibility(View.INVISIBLE);

	}

	/**
	 * Looks up this fragment's resource ids by class in the theme maps. A missing map or key
	 * throws NullPointerException (through a null map or an unboxed null Integer); it is logged,
	 * and views after that point stay uncoloured.
	 */
	private void applyThemeColors() {
		try {
			colorResourceMap = ThemeColorMaps
					.getInstance()
					.getThemeMaps(context)
					.get(WatchListFragment.class);
			searchButton.setImageResource(colorResourceMap.get("imageSearch"));
			portraitLayout.setBackgroundColor(ContextCompat.getColor(context, colorResourceMap
					.get("portrate_LinearLayout")));
			landscapeLayout.setBackgroundColor(ContextCompat.getColor(context, colorResourceMap
					.get("landscape_LinearLayout")));
			dummyTitle2.setTextColor(ContextCompat.getColor(context, colorResourceMap
					.get("dummy")));
			securityTitleLandscape
					.setTextColor(ContextCompat.getColor(context, colorResourceMap
							.get("dummy")));
			dummyTitle4.setTextColor(ContextCompat.getColor(context, colorResourceMap
					.get("dummy")));
			dummyTitle5.setTextColor(ContextCompat.getColor(context, colorResourceMap
					.get("dummy")));
			dummyTitle6.setTextColor(ContextCompat.getColor(context, colorResourceMap
					.get("dummy")));
			dummyTitle7.setTextColor(ContextCompat.getColor(context, colorResourceMap
					.get("dummy")));
			dummyTitle8.setTextColor(ContextCompat.getColor(context, colorResourceMap
					.get("dummy")));
			watchListLabel.setTextColor(ContextCompat.getColor(context,
					colorResourceMap.get("tvWatchListLabel")));
			searchEditText.setBackground(ContextCompat
					.getDrawable(context, colorResourceMap.get("searchEditText")));
			watchListHeader.setBackgroundColor(ContextCompat.getColor(context, colorResourceMap
					.get("rlWatchListLabel")));
			watchListHeaderInner.setBackgroundColor(ContextCompat.getColor(context, colorResourceMap
					.get("rlWatchListLabel")));
			// In onCreateView this runs before isCompactMode is read from preferences, so the icon
			// reflects the field's earlier value until refreshListView sets it again.
			if (isCompactMode) {
				changeViewButton.setImageResource(colorResourceMap
						.get("imageViewChangeThree"));
			} else {
				changeViewButton.setImageResource(colorResourceMap
						.get("imageViewChangeFive"));
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "Error in setting colors");
		}
	}

	/**
	 * With option 1, position indexes quotes; with option 2, it indexes searchResults. Any other
	 * option builds the dialog without showing it. idcId is the ticker handed to the buy and sell
	 * listeners.
	 */
	public void showTickerDialog(final int position, int option,
			final String idcId) {
		dialog = new AlertDialog.Builder(context).create();
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View dialogView = layoutInflater.inflate(
				R.layout.watchlist_dialog_box, null);
		TextView tvSymbol = (TextView) dialogView.findViewById(R.id.tv_symbol);
		TextView tvMarket = (TextView) dialogView.findViewById(R.id.tv_market);
		TextView marketDesc = (TextView) dialogView
				.findViewById(R.id.marketDesc);
		TextView tvWatchListDialogMarket = (TextView) dialogView
				.findViewById(R.id.watchlist_dialog_market);
		Button removeFromWatchlist = (Button) dialogView
				.findViewById(R.id.btn_removeFromWatchlist);
		Button addToWatchlist = (Button) dialogView
				.findViewById(R.id.btn_add);
		Button sellButton = (Button) dialogView
				.findViewById(R.id.btn_placesellorder);
		Button buyButton = (Button) dialogView
				.findViewById(R.id.btn_placebuyorder);
		Button closeButton = (Button) dialogView.findViewById(R.id.btn_close);
		Button viewSummary = (Button) dialogView
				.findViewById(R.id.btn_viewSummery);
		View secondView = dialogView.findViewById(R.id.view2);
		sellButton.setOnClickListener(new SellOrderClickListener(WatchListFragment.this, idcId));
		buyButton.setOnClickListener(new BuyOrderClickListener(WatchListFragment.this, idcId));
		closeButton.setOnClickListener(new CloseDialogClickListener(WatchListFragment.this));
		switch (option) {
			case 1: // for watchlist
				try {
					tvSymbol.setText(quotes.get(position).symbol);
					tvMarket.setText(quotes.get(position).marketSymbol);
					marketDesc.setText(quotes.get(position).description);
					// A symbol containing "^" gets no buy or sell button.
					if (quotes.get(position).symbol.contains("^")) {
						sellButton.setVisibility(View.GONE);
						buyButton.setVisibility(View.GONE);
					}
					// A stored market id above 0 means a market list is shown, so only adding is
					// offered; on the user's own watchlist (id 0) only removing is offered.
					if (Integer.parseInt(PreferenceStore.getInstance()
							.getMarketId(context)) > 0) {
						removeFromWatchlist.setVisibility(View.GONE);
					} else {
						addToWatchlist.setVisibility(View.GONE);
					}

					removeFromWatchlist.setOnClickListener(new RemoveTickerClickListener(WatchListFragment.this, position));

					addToWatchlist.setOnClickListener(new AddTickerClickListener(WatchListFragment.this, position));
					viewSummary.setOnClickListener(new ViewQuoteClickListener(WatchListFragment.this, position));

					dialog.setView(dialogView);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2: // for search results
				try {
					secondView.setVisibility(View.GONE);
					tvMarket.setVisibility(View.GONE);
					tvWatchListDialogMarket.setVisibility(View.GONE);
					sellButton.setVisibility(View.GONE);
					buyButton.setVisibility(View.GONE);
					removeFromWatchlist.setVisibility(View.GONE);
					tvSymbol.setText(searchResults.get(position).getSymbol());
					marketDesc.setText(searchResults.get(position).getName());

					addToWatchlist.setOnClickListener(new AddSearchResultClickListener(WatchListFragment.this, position));
					viewSummary.setOnClickListener(new ViewSearchResultClickListener(WatchListFragment.this, position));

					dialog.setView(dialogView);
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
		}

		// This runs for every option, after the dialog is shown: view-only accounts lose the
		// trading and watchlist buttons.
		if (NortaRa.getInstance().getAccount()
				.isViewOnly()) {
			sellButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			addToWatchlist.setVisibility(View.GONE);
			removeFromWatchlist.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_watchlist, container,
				false);

		// Order matters: initServices provides context, bindViews needs rootView, and the theme
		// step needs the bound views.
		initServices();
		bindViews();
		applyThemeColors();
		isCompactMode = PreferenceStore.getInstance().getThick(getActivity());
		updateOrientationFlag();

		// If this instance already holds markets from an earlier view, the spinner is rebuilt from
		// them and the cache is not read.
		if (marketItems.isEmpty()) {
			// Try to load market list from cache. Switch to http if it isn't there.
			File cacheDir = this.context.getCacheDir();
			String cacheKey = MiscUtils.hashCacheKey("MarketList",
					NortaRa.getInstance().getAccount());
			marketListCacheFile = new File(cacheDir.getPath() + "/" + cacheKey);
			StringBuilder cacheText = new StringBuilder();
			try {
				FileReader fr = new FileReader(marketListCacheFile);
				BufferedReader br = new BufferedReader(fr);
				String line;
				while ((line = br.readLine()) != null) {
					cacheText.append(line + "\n");
				}
				br.close();
				rawMarketXml = cacheText.toString();
				// If the cached text does not parse, parseMarketList gets null and does nothing.
				// If it parses but a market lacks an attribute, a network fetch starts instead.
				Document document = MiscUtils.parseXml(rawMarketXml);
				parseMarketList(document);
			} catch (FileNotFoundException e) {
				// With no cache file yet, the list is fetched over the network, and the task
				// writes the cache on success.
				marketListLoadTask = new MarketListLoadTask();
				marketListLoadTask.execute();
			} catch (IOException e) {
				// Other read errors are only logged; onResume then sees an empty list and fetches
				// it.
				e.printStackTrace();
			}
		} else {
			marketSpinnerAdapter = new NavSectionAdapter(marketItems, context);
			marketSpinner.setAdapter(marketSpinnerAdapter);
			MiscUtils.adjustSpinnerHeight(marketSpinner, context, marketSpinnerAdapter);
		}

		marketSpinner.setOnItemSelectedListener(new MarketSpinnerSelectionListener(WatchListFragment.this));
		watchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// In search mode a click also saves the result as recent and asks the home
				// activity to refresh, before the dialog opens.
				v.setSelected(true);
				try {
					if (!isSearchMode) {
						showTickerDialog(position, 1, quotes.get(position).tickerId);
					} else {
						RecentMapStore.saveRecent(
								searchResults.get(position), context);
						((ActivityHome) context).refreshWatchlist();
						showTickerDialog(position, 2, String
								.valueOf(searchResults.get(position)
										.getPrecision()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		watchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Records the first visible row on every scroll, and refreshListView restores it.
				scrollPosition = firstVisibleItem;
			}
		});
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Only the search action key is handled; returning false leaves the event
						// unconsumed.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							String query = searchEditText.getText().toString();
							if (query.equals("")) {
								Toast toast = Toast
										.makeText(
												context,
												context.getString(R.string.please_enter_symbol),
												Toast.LENGTH_LONG);
								toast.show();
							} else {
								// Old results are cleared and the list is hidden behind the
								// indicator until SearchTickerTask rebuilds it.
								searchResults.clear();
								watchListView.setVisibility(View.GONE);
								indicatorLayout.setVisibility(View.VISIBLE);
								portraitLayout.setVisibility(View.GONE);
								landscapeLayout.setVisibility(View.GONE);
								new SearchTickerTask(query).execute();
							}
						}
						return false;
					}
				});

		// A single 2000 ms countdown that does nothing on its 100 ms ticks. Each finish sets
		// refreshState to 1, so the price request it starts is incremental.
		refreshTimer = new CountDownTimer(2000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				refreshState = 1;
				// If no tickers are selected, no request runs, so nothing calls
				// restartRefreshTimer and polling stops.
				if (selectedTickers.length() != 0) {
					priceQuoteTask = new PriceQuoteTask();
					priceQuoteTask.execute();
					statusIndicator
							.setImageResource(R.drawable.green_dot);
					statusIndicator.setVisibility(View.VISIBLE);
				}
			}
		};

		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Polling stops here; refreshListView restarts it for the new orientation, except in
		// search mode, where it returns before the restart.
		refreshTimer.cancel();
		columnLayout = 0;

		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				portraitLayout.setVisibility(View.GONE);
				landscapeLayout.setVisibility(View.VISIBLE);
				isPortrait = false;
				refreshListView();
				break;

			case Configuration.ORIENTATION_PORTRAIT:
				landscapeLayout.setVisibility(View.GONE);
				portraitLayout.setVisibility(View.VISIBLE);
				isPortrait = true;
				refreshListView();
				break;
		}
	}

	@Override
	public void onPause() {
		// Cancels the three tracked tasks and the timer so that no poll runs while paused;
		// SearchTickerTask and AddRemoveTickerTask are not kept and can still finish.
		if (priceQuoteTask != null && !priceQuoteTask.isCancelled())
			priceQuoteTask.cancel(true);
		if (marketListLoadTask != null && !marketListLoadTask.isCancelled())
			marketListLoadTask.cancel(true);
		if (watchlistLoadTask != null && !watchlistLoadTask.isCancelled())
			watchlistLoadTask.cancel(true);
		refreshTimer.cancel();
		// After resuming, no row is marked as changed until the next incremental update sets the
		// flags.
		for (int count = 0; count < quotes.size(); count++) {
			quotes.get(count).askChanged = false;
			quotes.get(count).bidChanged = false;
			quotes.get(count).lastPriceChanged = false;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume runs while the fragment is attached, so requireContext does not throw here.
		showSecurityDetails = PreferenceStore.getInstance().getShowLogo(requireContext());

		// An empty list, such as after a failed cache read, triggers a network fetch.
		if (marketItems.isEmpty()) {
			marketListLoadTask = new MarketListLoadTask();
			marketListLoadTask.execute();
		}
		// The synced flag forces a reload. On the user's watchlist (marketId 0) the list reloads
		// directly; otherwise the spinner moves to entry 0 and its listener does the reload.
		if (NortaRa.getInstance().synced) {
			NortaRa.getInstance().synced = false;
			isSearchMode = false;
			if (marketId == 0) {
				refreshTimer.cancel();
				scrollPosition = 0;
				lastQuoteId = "0";
				selectedTickers = "";
				refreshState = 0;
				statusIndicator.setVisibility(View.VISIBLE);
				if (priceQuoteTask != null && !priceQuoteTask.isCancelled())
					priceQuoteTask.cancel(true);
				watchlistLoadTask = new WatchlistLoadTask();
				watchlistLoadTask.execute();
				return;
			} else {
				marketSpinner.setSelection(0);
			}
		} else if (needsRefresh) {
			refreshListView();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Hands the rows to the shared NortaRa instance; the spinner listener sets that store to
		// null when the market changes.
		if (!quotes.isEmpty()) {
			NortaRa.getInstance().setAlerts(quotes);
		}
	}

	/**
	 * Adds or removes one ticker on the server, depending on isAddingTicker at the time
	 * doInBackground and onPostExecute run. A successful add reloads the watchlist; a successful
	 * remove drops the row locally.
	 */
	class AddRemoveTickerTask extends AsyncTask<Void, Void, Void> {
		NetworkChecker networkChecker = new NetworkChecker(context);
		String tickerCode, requestUrl, responseXml;
		int quoteIndex;

		AddRemoveTickerTask(String ticker, int index) {
			// Only the part before the first "|" is sent; a ticker without "|" is used whole.
			tickerCode = ticker.split("\\|")[0];
			quoteIndex = index;
		}

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context
					.getString(R.string.processing_request));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// When offline, the progress dialog closes at once, but the request is still
			// attempted.
			if (!networkChecker.isConnected()) {
				progressDialog.dismiss();
				showConnectionError();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				requestUrl = (isAddingTicker) ? NortaRa.getInstance()
						.getAccount().getEndpoint()
						+ context
						.getString(R.string.tickerAdd)
						+ tickerCode
						: NortaRa.getInstance().getAccount().getEndpoint()
						+ context
						.getString(R.string.tickerDelete)
						+ tickerCode;
				responseXml = httpClient.fetchText(requestUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The reply's result element carries the outcome in its status attribute; only
			// "success" counts. A failed request or another reply counts as a failure.
			String xmlStatus = "";
			try {
				xmlStatus = MiscUtils.parseXml(responseXml)
						.getElementsByTagName("result").item(0).getAttributes()
						.getNamedItem("status").getNodeValue();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// add functionality
			if (isAddingTicker) {
				if (xmlStatus.equals("success")) {
					dialog.dismiss();
					Toast toast = Toast.makeText(context,
							context.getString(R.string.addSuccess),
							Toast.LENGTH_LONG);
					toast.show();
					// A successful add returns to the watchlist and reloads it, the same way onResume
					// does after a sync.
					isSearchMode = false;
					if (marketId == 0) {
						refreshTimer.cancel();
						scrollPosition = 0;
						lastQuoteId = "0";
						selectedTickers = "";
						refreshState = 0;
						statusIndicator.setVisibility(View.VISIBLE);
						if (priceQuoteTask != null
								&& !priceQuoteTask.isCancelled())
							priceQuoteTask.cancel(true);
						watchlistLoadTask = new WatchlistLoadTask();
						watchlistLoadTask.execute();
						return;
					} else {
						marketSpinner.setSelection(0);
					}
				} else {
					dialog.dismiss();
					Toast toast = Toast.makeText(context,
							context.getString(R.string.pleaseTryAfterSomeTime),
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
			// remove functionality
			else {
				if (xmlStatus.equals("success")) {
					dialog.dismiss();
					Toast toast = Toast.makeText(context,
							context.getString(R.string.removed_successfully),
							Toast.LENGTH_LONG);
					toast.show();
					// quoteIndex is the row position from the dialog, so the row is removed
					// locally at once and the list is not reloaded.
					quotes.remove(quoteIndex);
					if (selectedTickers != null
							&& selectedTickers.length() > 0) {
						// Drops the whole id between commas (so "1" leaves "101" alone), then trims
						// the leftover comma. Removing "34" from "12,34,56" gives "12,56," and then
						// "12,56"; removing "56" gives "12,34," and then "12,34".
						selectedTickers = ("," + selectedTickers + ",").replace(
								"," + tickerCode + ",", ",").substring(1);
						// Removing the only id "34" leaves an empty string here, which skips this
						// trim and stops polling after the rebuild.
						if (selectedTickers != null
								&& selectedTickers.length() > 0
								&& selectedTickers
								.charAt(selectedTickers.length() - 1) == ',')
							selectedTickers = selectedTickers.substring(0,
									selectedTickers.length() - 1);
					}
					// The rebuild also restarts the polling timer.
					refreshListView();
				} else {
					dialog.dismiss();
					Toast toast = Toast.makeText(context,
							context.getString(R.string.pleaseTryAfterSomeTime),
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}

	/**
	 * A shared handler that dispatches on view id; the dialog listener classes extend it and
	 * override onClick.
	 */
	class ItemClickListener implements View.OnClickListener {

		public ItemClickListener() {
			super();
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.imageSearch:
					if (!searchVisible) {
						searchLayout.setVisibility(View.VISIBLE);
						// Focus goes to the field before the keyboard is requested, so the
						// keyboard has a target.
						searchEditText.requestFocus();
						searchEditText.setText("");
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
						searchVisible = true;
					} else {
						searchLayout.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
						searchVisible = false;
					}
					break;
				case R.id.imageSearchback:
					// Leaving search mode rebuilds the watchlist, and that rebuild restarts
					// polling.
					isSearchMode = false;
					refreshListView();
					break;
				case R.id.tvWatchListLabel:
					// Clicking the market label opens the spinner's dropdown.
					marketSpinner.performClick();
					break;
				case R.id.imageViewChange:
					// Polling pauses while the layout switches between three and five columns. The
					// choice is saved with setThick, so onCreateView reads it back next time, and
					// the rebuild restarts the timer.
					refreshTimer.cancel();
					if (!isCompactMode) {
						PreferenceStore.getInstance().setThick(
								getActivity(), true);
						isCompactMode = true;
					} else {
						PreferenceStore.getInstance().setThick(
								getActivity(), false);
						isCompactMode = false;
					}
					refreshListView();
					break;
				case R.id.tvSecurityTitle:
				case R.id.tvSecurityTitleLandscape:
					// Flips the column's detail display; notifyAdapters(false) redraws the rows
					// without touching the timer.
					showSecurityDetails = !showSecurityDetails;
					notifyAdapters(false);
					break;
				case R.id.tvVolumeTitleLandscape:
				case R.id.watchList_change_tv:
					cycleColumnLayout();
					break;
			}
		}
	}

	/**
	 * Fetches the market list, writes the reply to the cache file, and parses it again into the
	 * spinner.
	 */
	private class MarketListLoadTask extends AsyncTask<Void, Void, Void> {
		String marketListResponse;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				marketListResponse = httpClient
						.fetchText(NortaRa.getInstance().getAccount().getEndpoint()
								+ context
								.getString(R.string.marketInformationApi));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// When offline, only an alert is shown; the fetch still runs.
			if (!networkChecker.isConnected())
				showConnectionError();
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// lastStatusCode comes from the shared ApiClient, so it reflects the most recent
			// request made through it.
			if (httpClient.lastStatusCode == 200 && marketListResponse != null) {
				try {
					FileWriter fw = new FileWriter(marketListCacheFile);
					fw.write(marketListResponse);
					fw.close();
					// In demo mode the reply is cached, but the list already shown is kept.
					if (!AppConfig.demoMode) {
						// Cleared before parsing because parseMarketList appends to the list.
						marketItems.clear();
						Document document = MiscUtils
								.parseXml(marketListResponse);
						parseMarketList(document);
					}
				} catch (IOException | IllegalStateException ex) {
					Log.e(TAG, "Error in writing in file");
				}
			}
		}
	}

	/**
	 * Requests prices for selectedTickers. refreshState 0 loads every row anew; refreshState 1
	 * sends lastQuoteId and merges the reply into the existing rows.
	 */
	class PriceQuoteTask extends AsyncTask<Void, Void, Void> {
		String quoteResponse;
		/**
		 * A full load's rows, filled on the background thread; onPostExecute puts them into quotes
		 * on the main thread, which the adapters read.
		 */
		ArrayList<Quote> loadedQuotes;

		@Override
		protected void onPreExecute() {
			// After cancel, AsyncTask skips onPostExecute, so polling stays stopped until
			// something restarts the timer.
			if (!networkChecker.isConnected()) {
				showConnectionError();
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// refreshState is read when the task runs: resets set it to 0, and the timer sets it
			// to 1.
			switch (refreshState) {
				case 0:
					try {
						String url = NortaRa.getInstance().getAccount()
								.getEndpoint()
								+ context.getString(R.string.priceQuote);

						// A new list is assigned before the request, so after a non-200 reply
						// onPostExecute still replaces quotes, leaving it empty.
						loadedQuotes = new ArrayList<Quote>();
						// A full load passes "0" where the incremental case passes lastQuoteId.
						quoteResponse = httpClient.fetchMarketIndex(url, "0",
								"0", context.getString(R.string.langId),
								selectedTickers);
						if (httpClient.lastStatusCode == 200) {
							if (quoteResponse != null) {
								String[] stringQuotes = quoteResponse
										.split("[\r\n]+");
								lastQuoteId = stringQuotes[0];
								// A row with fewer than 23 fields throws and ends the loop through
								// the outer catch, keeping the rows already added. localizedSymbol
								// is read only from 24-field rows and status only from 25-field
								// rows.
								for (int i = 2; i < stringQuotes.length; i++) {
									String[] singleStringQuotes = stringQuotes[i]
											.split(",");
									Quote quote = new Quote();
									quote.tickerId = singleStringQuotes[0];
									quote.lastPrice = singleStringQuotes[1];
									quote.change = singleStringQuotes[6];
									quote.bidPrice = singleStringQuotes[7];
									quote.bidVolume = singleStringQuotes[8];
									quote.askPrice = singleStringQuotes[9];
									quote.askVolume = singleStringQuotes[10];
									quote.changePercent = singleStringQuotes[12];
									quote.previousClose = singleStringQuotes[13];
									quote.volume = singleStringQuotes[15];
									quote.symbol = singleStringQuotes[20];
									quote.description = singleStringQuotes[21];
									quote.marketSymbol = singleStringQuotes[22];
									if (singleStringQuotes.length == 24)
										quote.localizedSymbol = singleStringQuotes[23];
									if (singleStringQuotes.length == 25)
										quote.status = singleStringQuotes[24];
									// A zero bid with a non-zero volume shows AppConfig.marketType
									// text instead of the price. For example, bid "0" with bid
									// volume "500" becomes that text, while bid "0" with volume
									// "0" stays "0".
									if (Double.parseDouble(quote.bidPrice
											.replaceAll(",", "")) == 0
											&& Double.parseDouble(quote.bidVolume
											.replaceAll(",", "")) != 0) {
										quote.bidPrice = AppConfig.marketType;
									}
									if (Double.parseDouble(quote.askPrice.replaceAll(
											",", "")) == 0
											&& Double.parseDouble(quote.askVolume
											.replaceAll(",", "")) != 0) {
										quote.askPrice = AppConfig.marketType;
									}
									loadedQuotes.add(quote);
								}
							} else
								loadedQuotes.clear();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						String url = NortaRa.getInstance().getAccount()
								.getEndpoint()
								+ context.getString(R.string.priceQuote);

						quoteResponse = httpClient.fetchMarketIndex(url, "0",
								lastQuoteId,
								context.getString(R.string.langId),
								selectedTickers);
						if (httpClient.lastStatusCode == 200) {
							if (quoteResponse != null) {
								String[] stringQuotes = quoteResponse
										.split("[\r\n]+");
								lastQuoteId = stringQuotes[0];
								ArrayList<Quote> updatedQuotes = new ArrayList<Quote>();
								// Rows are parsed the same way as in the full load, but they
								// collect in updatedQuotes for merging.
								for (int i = 2; i < stringQuotes.length; i++) {
									String[] singleStringQuotes = stringQuotes[i]
											.split(",");
									Quote quote = new Quote();
									quote.tickerId = singleStringQuotes[0];
									quote.lastPrice = singleStringQuotes[1];
									quote.change = singleStringQuotes[6];
									quote.bidPrice = singleStringQuotes[7];
									quote.bidVolume = singleStringQuotes[8];
									quote.askPrice = singleStringQuotes[9];
									quote.askVolume = singleStringQuotes[10];
									quote.changePercent = singleStringQuotes[12];
									quote.previousClose = singleStringQuotes[13];
									quote.volume = singleStringQuotes[15];
									quote.symbol = singleStringQuotes[20];
									quote.description = singleStringQuotes[21];
									quote.marketSymbol = singleStringQuotes[22];
									if (singleStringQuotes.length == 24)
										quote.localizedSymbol = singleStringQuotes[23];
									if (singleStringQuotes.length == 25)
										quote.status = singleStringQuotes[24];
									if (Double.parseDouble(quote.bidPrice
											.replaceAll(",", "")) == 0
											&& Double.parseDouble(quote.bidVolume
											.replaceAll(",", "")) != 0) {
										quote.bidPrice = AppConfig.marketType;
									}
									if (Double.parseDouble(quote.askPrice.replaceAll(
											",", "")) == 0
											&& Double.parseDouble(quote.askVolume
											.replaceAll(",", "")) != 0) {
										quote.askPrice = AppConfig.marketType;
									}
									updatedQuotes.add(quote);
								}

								// Every row's change flags are cleared first, so only rows in this
								// update are marked. Updates for tickers not already in quotes are
								// dropped. The rows are walked in a copy, so this thread never
								// writes to the list the main thread reads.
								ArrayList<Quote> currentQuotes = new ArrayList<Quote>(quotes);
								for (int i = 0; i < currentQuotes.size(); i++) {
									Quote quote = currentQuotes.get(i);
									quote.bidChanged = false;
									quote.askChanged = false;
									quote.lastPriceChanged = false;
									for (int j = 0; j < updatedQuotes.size(); j++) {
										Quote update = updatedQuotes.get(j);
										// Ticker ids match regardless of case; if several updates
										// share an id, each is applied in turn and the last one
										// wins.
										if (quote.tickerId.equalsIgnoreCase(update.tickerId)) {
											// Ask is compared as text like bid, so the marketType
											// text never reaches parseDouble: 10.50 followed by
											// 10.60 sets askChanged and askUp. Switching to the
											// marketType text clears askUp without marking a
											// change.
											if (!quote.askPrice.equals(update.askPrice)) {
												// compare with the old price before it is replaced
												boolean askRose = !quote.askPrice
														.equals(AppConfig.marketType)
														&& !update.askPrice.equals(AppConfig.marketType)
														&& Double.parseDouble(quote.askPrice) < Double
														.parseDouble(update.askPrice);
												quote.askPrice = update.askPrice;
												if (quote.askPrice
														.equals(AppConfig.marketType)) {
													quote.askUp = false;
												} else {
													quote.askChanged = true;
													quote.askUp = askRose;
												}
											}
											if (!quote.bidPrice.equals(update.bidPrice)) {
												String previousBid = quote.bidPrice;
												quote.bidPrice = update.bidPrice;
												if (quote.bidPrice
														.equals(AppConfig.marketType)) {
													quote.bidUp = false;
												} else {
													quote.bidChanged = true;
													quote.bidUp = !previousBid
															.equals(AppConfig.marketType)
															&& Double.parseDouble(previousBid) < Double
															.parseDouble(update.bidPrice);
												}
											}
											// Compared as numbers, so "10.5" followed by "10.50"
											// counts as no change, while 10.50 followed by 10.60
											// sets lastPriceUp and lastPriceChanged.
											if (Double.parseDouble(quote.lastPrice) != Double
													.parseDouble(update.lastPrice)) {
												quote.lastPriceUp = Double
														.parseDouble(quote.lastPrice) < Double
														.parseDouble(update.lastPrice);
												quote.lastPrice = update.lastPrice;
												quote.lastPriceChanged = true;
											}
											// These three fields are copied over without any
											// change flag.
											quote.changePercent = update.changePercent;
											quote.volume = update.volume;
											quote.change = update.change;
										}
									}
									currentQuotes.set(i, quote);
								}
							} else {
								restartRefreshTimer();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			return null;
		}

		/**
		 * needsRefresh lets onResume rebuild later. A full load rebuilds the list; an incremental one
		 * only notifies the adapter and restarts polling.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only a full load sets loadedQuotes, so an incremental run keeps the rows it updated
			// in place.
			if (loadedQuotes != null) {
				quotes.clear();
				quotes.addAll(loadedQuotes);
			}
			// The orientation is checked again so the rebuild or notify targets the adapter for
			// the current screen.
			updateOrientationFlag();
			needsRefresh = true;
			if (refreshState == 0)
				refreshListView();
			else
				notifyAdapters(true);
		}
	}

	/**
	 * Searches tickers for the typed text, fills searchResults from the JSON array reply, and
	 * switches the list to search mode.
	 */
	private class SearchTickerTask extends AsyncTask<Void, Void, Void> {
		String searchResponse, encodedQuery;
		/**
		 * Built when the task is created, on the main thread, from the account endpoint.
		 */
		String searchUrl = NortaRa.getInstance().getAccount().getEndpoint() +
				context.getString(R.string.searchTickerApi);

		private SearchTickerTask(String query) {
			super();
			// Only spaces are encoded; every other character is sent as typed.
			encodedQuery = query.replace(" ", "%20");
		}

		protected void onPreExecute() {
		}

		protected Void doInBackground(Void... params) {
			try {
				searchResponse = httpClient.searchTickers(searchUrl, encodedQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (searchResponse != null) {
				try {
					JSONArray jsonArray = new JSONArray(searchResponse);

					// No matches: the bar closes and the watchlist is shown again.
					if (jsonArray.length() == 0) {
						DialogHelper dialogHelper = new DialogHelper();
						indicatorLayout.setVisibility(View.GONE);
						dialogHelper.showAlert(context,
								context.getString(R.string.error),
								context.getString(R.string.no_symbol_found),
								false);
						searchEditText.setText("");
						searchLayout.setVisibility(View.GONE);
						searchVisible = false;
						isSearchMode = false;
						watchListView.setVisibility(View.VISIBLE);
						refreshListView();
						return;
					} else {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							AssetInfo assetInfo = new AssetInfo();
							// TickerID is stored through setPrecision and MarketSymbol through
							// setImageUrl; the listeners read them back from there as the ticker
							// id and the market symbol.
							assetInfo.setPrecision(jsonObject.getInt("TickerID"));
							assetInfo.setPlaceholder(jsonObject
									.getString("MarketID"));
							assetInfo
									.setSymbol(jsonObject.getString("IDCSymbol"));
							assetInfo.setImageUrl(jsonObject
									.getString("MarketSymbol"));
							assetInfo.setName(jsonObject.getString("Desc"));
							searchResults.add(assetInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				Log.e("Error", "No Data Found");
			// Also reached after a null reply or a JSON error, so search mode shows whatever
			// results were added before the failure, possibly none.
			isSearchMode = true;
			refreshListView();
		}
	}

	/**
	 * Loads the ticker ids for the current marketId, then starts the first full PriceQuoteTask, or
	 * clears the rows when there are no ids.
	 */
	class WatchlistLoadTask extends AsyncTask<Void, Void, Void> {
		String responseText;

		@Override
		protected void onPreExecute() {
			if (!networkChecker.isConnected()) {
				showConnectionError();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A marketId above 0 requests that market's active tickers as XML; 0 requests the
				// user's own watchlist, which comes back as lines of text.
				if (marketId > 0) {
					String marketUrl = NortaRa.getInstance().getAccount().getEndpoint()
							+ "/api/MarketActiveTickerInformationAPI.php?marketId=" + marketId + "&type=xml";
					responseText = httpClient.fetchText(marketUrl);
				} else {
					String url = NortaRa.getInstance().getAccount().getEndpoint()
							+ "/API/MarketWatchSymbolsAPI.php";
					responseText = httpClient.fetchText(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (httpClient.lastStatusCode == 200 && responseText != null) {
				// This exact reply text means the session has ended; the toast is followed by the
				// home activity's logout dialog.
				if (responseText.equals("Error:Invalid Session")) {
					Toast toast = Toast.makeText(context,
							context.getString(R.string.sessionExpired),
							Toast.LENGTH_LONG);
					toast.show();
					((ActivityHome) context).showLogoutDialog(false);
				} else {
					if (marketId > 0) {

						Document document = MiscUtils.parseXml(responseText);
						NodeList tickerNodes = null;
						try {
							// If the XML does not parse, the exception is caught and
							// selectedTickers keeps its reset value, so the rows are cleared
							// below.
							tickerNodes = document.getElementsByTagName(tickerTagName);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						if (tickerNodes != null) {
							for (int i = 0; i < tickerNodes.getLength(); i++) {
								String tickerId = tickerNodes.item(i)
										.getAttributes()
										.getNamedItem(tickerIdAttribute)
										.getNodeValue();

								// Each Ticker element must carry both tickerId and priceDecimals;
								// getNamedItem returns null for a missing one.
								String priceDecimal = tickerNodes.item(i)
										.getAttributes()
										.getNamedItem("priceDecimals")
										.getNodeValue();

								priceDecimalsMap.put(tickerId, priceDecimal);
								tickerIdList.add(tickerId);
							}
							// Joins the ids with commas and no trailing separator: ids 7, 12 and
							// 30 give "7,12,30".
							StringBuilder sb = new StringBuilder();
							String prefix = "";
							for (String tickerId : tickerIdList) {
								sb.append(prefix).append(tickerId);
								prefix = ",";
							}
							tickerIdList.clear();
							selectedTickers = sb.toString();
							sb.setLength(0);
						}
					} else {
						// Each line's first comma field is taken as an id: the lines "5,a" and
						// "9,b" give "5,9", and a line with an empty first field adds nothing.
						selectedTickers = responseText;
						String delimiter = "[\r\n]+";
						String[] stringlines = selectedTickers
								.split(delimiter);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < stringlines.length; i++) {
							String[] fields = stringlines[i].split(",");
							if (fields[0] != null && fields[0].length() != 0) {
								sb.append(fields[0]);
								if (i != stringlines.length - 1) {
									sb.append(",");
								}
							}
						}
						selectedTickers = sb.toString();
					}

					// Any ids start a full price load, whose rebuild starts polling; with no ids,
					// the rows are cleared and the list is rebuilt at once.
					if (selectedTickers.length() != 0) {
						priceQuoteTask = new PriceQuoteTask();
						priceQuoteTask.execute();
					} else {
						quotes.clear();
						refreshListView();
					}
				}
			}
		}
	}
}
