/*
 * Opens ActivityNewQuote for the watchlist row at the given position. It closes the ticker dialog,
 * stores the ticker id in ActivityHome's static selectedTickerId, and passes the id, symbol,
 * market symbol and a title chosen by the current language as intent extras.
 */
package com.nortara.mobileclient.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.language.LanguageHelper;

class ViewQuoteClickListener extends WatchListFragment.ItemClickListener {
  final int index;
  final WatchListFragment fragment;

  ViewQuoteClickListener(WatchListFragment fragment, int position) {
    fragment.super();
    this.fragment = fragment;
    index = position;
  }

  @Override
  public void onClick(View v) {
    fragment.dialog.dismiss();
    // This is a static field, so the chosen ticker is set before the new activity starts and stays
    // after this listener is gone.
    ActivityHome.selectedTickerId = fragment.quotes.get(index).tickerId;
    // Each quotes.get(index) reads the list as it is at click time, not as it was when the dialog
    // was built.
    Intent intent = new Intent(fragment.context, ActivityNewQuote.class);
    intent.putExtra("tickerId", fragment.quotes.get(index).tickerId);
    intent.putExtra("tickerSymbol", fragment.quotes.get(index).symbol);
    intent.putExtra("marketSymbol", fragment.quotes.get(index).marketSymbol);
    String currentLanguage = LanguageHelper
            .getCurrentLanguage(fragment.context);
    String securityNameToTitle;
    // The title uses symbol in English or when localizedSymbol is empty. Otherwise it uses
    // localizedSymbol, which is filled only from rows with exactly 24 fields.
    if (currentLanguage.equalsIgnoreCase("English")
            || TextUtils.isEmpty(fragment.quotes.get(index).localizedSymbol)) {
      securityNameToTitle = fragment.quotes.get(index).symbol;
    } else {
      securityNameToTitle = fragment.quotes.get(index).localizedSymbol;
    }
    intent.putExtra("titleSymbol", securityNameToTitle);
    fragment.startActivity(intent);
  }
}
