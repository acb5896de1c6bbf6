/*
 * Shows AssetInfo search results, one row per item, with the symbol and image URL joined by a
 * space on the first line and the name on the second. Rows are recycled: a ViewHolder is made when
 * a row is first inflated and read back from the view's tag afterwards.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.AssetInfo;

import java.util.ArrayList;

public class SearchListAdapter extends ArrayAdapter<AssetInfo> {

  static class ViewHolder {
    TextView symbolText;
    TextView descriptionText;
  }

  private final Context context;
  private final ArrayList<AssetInfo> items;

  public SearchListAdapter(Context context, ArrayList<AssetInfo> items) {
    super(context, R.layout.searchlist_row, items);
    this.context = context;
    this.items = items;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A null convertView means no recycled row is available, so one is inflated; the holder is
    // stored as its tag so later calls skip findViewById.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.searchlist_row, parent, false);
      holder = new ViewHolder();
      holder.symbolText = (TextView) convertView.findViewById(
        R.id.symbolWatchListSearch);
      holder.descriptionText = (TextView) convertView.findViewById(
        R.id.desccriptionWatchListSearch);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Reads items, the list given to the constructor, directly by position.
    holder.symbolText.setText(items.get(position).getSymbol()
            + " " + items.get(position).getImageUrl());
    holder.descriptionText.setText(items.get(position).getName());

    return convertView;
  }
}
