/*
 * Handles the close button in the ticker dialog by dismissing whatever dialog the fragment's
 * dialog field holds at click time.
 */
package com.nortara.mobileclient.fragment;

import android.view.View;

class CloseDialogClickListener extends WatchListFragment.ItemClickListener {
  final WatchListFragment fragment;

  CloseDialogClickListener(WatchListFragment fragment) {
    fragment.super();
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.dialog.dismiss();
  }
}
