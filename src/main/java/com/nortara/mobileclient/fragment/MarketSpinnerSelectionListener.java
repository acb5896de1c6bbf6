/*
 * Switches the watchlist to the market picked in the spinner. The choice goes to preferences and
 * the label, and the fragment's polling state is reset. Running price and watchlist loads are
 * cancelled, and a new WatchlistLoadTask is started for the new market id.
 */
package com.nortara.mobileclient.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.settings.PreferenceStore;

/**
 * Restricts spinner reselect.
 * <p/>
 * Sets the spinner label text.
 * <p/>
 * Stores selected market id in preferences.
 * <p/>
 * Creates and executes a WatchlistLoadTask after selecting a spinner option.
 */
class MarketSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

  final WatchListFragment fragment;

  MarketSpinnerSelectionListener(WatchListFragment fragment) {
    this.fragment = fragment;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position,
                             long id) {
    // If entry 0 was the last one handled, a repeated call for position 0 returns at once; every
    // other position goes through.
    if (fragment.spinnerFirstSelection && position == 0)
      return;

    fragment.watchListLabel.setText(fragment.marketItems.get(position)
            .getName());
    // Only entry 0, the user's own watchlist with id "0", arms the guard above.
    fragment.spinnerFirstSelection = position == 0;
    NortaRa.getInstance().setAlerts(null);
    PreferenceStore.getInstance().setMarketId(fragment.getActivity(),
            fragment.marketItems.get(position).getId());
    PreferenceStore.getInstance().setIndex(fragment.getActivity(), position);
    // Read back from the store, so marketId always matches what was saved; Integer.parseInt throws
    // if the stored id is not numeric.
    fragment.marketId = Integer.parseInt(PreferenceStore
            .getInstance().getMarketId(fragment.context));
    fragment.refreshTimer.cancel();
    fragment.isSearchMode = false;
    fragment.scrollPosition = 0;
    // With selectedTickers empty and refreshState 0, the next price request is a full load and not
    // an incremental update.
    fragment.lastQuoteId = "0";
    fragment.selectedTickers = "";
    fragment.refreshState = 0;
    fragment.priceDecimalsMap.clear();
    fragment.statusIndicator.setImageResource(R.drawable.blue_dot);
    fragment.statusIndicator.setVisibility(View.VISIBLE);
    if (fragment.priceQuoteTask != null && !fragment.priceQuoteTask.isCancelled())
      fragment.priceQuoteTask.cancel(true);
    if (fragment.watchlistLoadTask != null && !fragment.watchlistLoadTask.isCancelled())
      fragment.watchlistLoadTask.cancel(true);
    fragment.watchlistLoadTask = fragment.new WatchlistLoadTask();
    fragment.watchlistLoadTask.execute();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
