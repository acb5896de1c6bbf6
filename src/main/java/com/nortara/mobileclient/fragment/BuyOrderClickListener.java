/*
 * Handles the buy button in the ticker dialog: it opens the home activity's quick order for the
 * ticker, passing true where the sell button passes false, then closes the dialog.
 */
package com.nortara.mobileclient.fragment;

import android.view.View;

import com.nortara.mobileclient.activity.ActivityHome;

class BuyOrderClickListener extends WatchListFragment.ItemClickListener {
  final String ticker;
  final WatchListFragment fragment;

  BuyOrderClickListener(WatchListFragment fragment, String tickerId) {
    fragment.super();
    this.fragment = fragment;
    this.ticker = tickerId;
  }

  @Override
  public void onClick(View v) {
    ((ActivityHome) fragment.context).openQuickOrder(ticker, true);
    fragment.dialog.dismiss();
  }
}
