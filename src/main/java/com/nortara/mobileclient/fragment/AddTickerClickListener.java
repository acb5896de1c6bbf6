/*
 * Handles the add button for a listed quote: it sets the add flag, then runs AddRemoveTickerTask
 * with that quote's ticker id and row position.
 */
package com.nortara.mobileclient.fragment;

import android.view.View;

class AddTickerClickListener extends WatchListFragment.ItemClickListener {
  final int index;
  final WatchListFragment fragment;

  AddTickerClickListener(WatchListFragment fragment, int position) {
    fragment.super();
    this.fragment = fragment;
    this.index = position;
  }

  @Override
  public void onClick(View v) {
    // This is set before execute because the task reads the flag while it runs.
    fragment.isAddingTicker = true;
    try {
      fragment.new AddRemoveTickerTask(fragment.quotes.get(index).tickerId,
              index).execute();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
