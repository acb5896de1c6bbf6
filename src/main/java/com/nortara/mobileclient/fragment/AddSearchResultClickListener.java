/*
 * Handles the add button on a search result's dialog: it sets the fragment's add flag, then runs
 * AddRemoveTickerTask using the result's getPrecision value, as text, as the ticker code.
 */
package com.nortara.mobileclient.fragment;

import android.view.View;

class AddSearchResultClickListener extends WatchListFragment.ItemClickListener {
  final int index;
  final WatchListFragment fragment;

  AddSearchResultClickListener(WatchListFragment fragment, int position) {
    // The parent listener is an inner class of the fragment, so its enclosing instance must be
    // supplied this way.
    fragment.super();
    this.fragment = fragment;
    index = position;
  }
  
  @Override
  public void onClick(View v) {
          fragment.isAddingTicker = true;
          String addSearchResultCode = String.valueOf(fragment.searchResults.get(index)
          .getPrecision());
          try {
          fragment.new AddRemoveTickerTask(addSearchResultCode, index)
          .execute();
          } catch (Exception e) {
          e.printStackTrace();
          }
  }
}
