/*
 * Handles the sell button in the ticker dialog: it opens the home activity's quick order for the
 * ticker, passing false where the buy button passes true, then closes the dialog.
 */
package com.nortara.mobileclient.fragment;

import android.view.View;

import com.nortara.mobileclient.activity.ActivityHome;

class SellOrderClickListener extends WatchListFragment.ItemClickListener {
  final String ticker;
  final WatchListFragment fragment;

  SellOrderClickListener(WatchListFragment fragment, String tickerId) {
    fragment.super();
    this.fragment = fragment;
    this.ticker = tickerId;
  }

  @Override
  public void onClick(View v) {
    ((ActivityHome) fragment.context).openQuickOrder(ticker, false);
    fragment.dialog.dismiss();
  }
}
