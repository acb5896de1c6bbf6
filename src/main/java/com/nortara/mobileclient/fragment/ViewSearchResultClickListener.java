/*
 * Opens ActivityNewQuote for the search result at the given position, closing the dialog first.
 * The result's getPrecision value, as text, is used as the ticker id both in
 * ActivityHome.selectedTickerId and in the intent.
 */
package com.nortara.mobileclient.fragment;

import android.content.Intent;
import android.view.View;

import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;

class ViewSearchResultClickListener extends WatchListFragment.ItemClickListener {
  final int index;
  final WatchListFragment fragment;

  ViewSearchResultClickListener(WatchListFragment fragment, int position) {
    fragment.super();
    this.fragment = fragment;
    index = position;
  }

  @Override
  public void onClick(View v) {
    fragment.dialog.dismiss();
    ActivityHome.selectedTickerId = String.valueOf(fragment.searchResults.get(
            index).getPrecision());
    Intent intent = new Intent(fragment.context, ActivityNewQuote.class);
    intent.putExtra("tickerId",
            String.valueOf(fragment.searchResults.get(index).getPrecision()));
    intent.putExtra("tickerSymbol", fragment.searchResults.get(index).getSymbol());
    // Unlike the watchlist listener, the title here is always the plain symbol, whatever the
    // language.
    intent.putExtra("titleSymbol", fragment.searchResults.get(index)
            .getSymbol());
    // getImageUrl holds the MarketSymbol value that SearchTickerTask stored, so it fills the
    // marketSymbol extra.
    intent.putExtra("marketSymbol", fragment.searchResults.get(index)
            .getImageUrl());
    fragment.startActivity(intent);
  }
}
