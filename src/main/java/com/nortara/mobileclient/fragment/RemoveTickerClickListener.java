/*
 * Handles the remove button for a listed quote: it clears the add flag so AddRemoveTickerTask
 * sends the delete request, then runs it with that quote's ticker id and row position.
 */
package com.nortara.mobileclient.fragment;

import android.view.View;

class RemoveTickerClickListener extends WatchListFragment.ItemClickListener {
  final int index;
  final WatchListFragment fragment;

  RemoveTickerClickListener(WatchListFragment fragment, int position) {
    fragment.super();
    this.fragment = fragment;
    this.index = position;
  }

  @Override
  public void onClick(View v) {
    fragment.isAddingTicker = false;
    try {
      fragment.new AddRemoveTickerTask(fragment.quotes.get(index).tickerId,
              index).execute();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
