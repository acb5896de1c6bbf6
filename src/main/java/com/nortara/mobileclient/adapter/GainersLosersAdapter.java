/*
 * Adapter for the portrait gainers and losers list. Each row shows the symbol alias, description
 * and last price, plus one of two value pairs chosen by the fragment's static layoutMode. Mode 0
 * shows the price change and change percent; mode 1 shows the traded volume, looked up in the
 * volumes map by ticker id. Every row also writes the column header on the host fragment, and
 * tapping a row calls the host's toggleLayoutMode.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.fragment.GainersLosersFragment;
import com.nortara.mobileclient.model.GainersLosersItem;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GainersLosersAdapter extends ArrayAdapter<GainersLosersItem> {
	private final Context context;
	/**
	 * The fragment that owns the list; getView uses its changeTextView header and its
	 * toggleLayoutMode.
	 */
	private GainersLosersFragment host;

	private final ArrayList<GainersLosersItem> items;
	/**
	 * Volume strings keyed by ticker id. When the map is null, mode 1 leaves the change column
	 * without text.
	 */
	private final HashMap<String, String> volumes;

	public GainersLosersAdapter(GainersLosersFragment host, Context context,
			ArrayList<GainersLosersItem> variables,
			HashMap<String, String> volumes) {
		super(context, R.layout.template_gainers_losers, variables);
		this.context = context;
		this.items = variables;
		this.volumes = volumes;
		this.host = host;
	}

	/**
	 * Negative changes get gainerLosersRed and positive ones gainerLosersGreen. A change of
	 * exactly zero keeps the layout's default text color.
	 */
	private void setChangeColor(TextView change, TextView changePercent,
			double ch) {
		if (ch < 0) {
			change.setTextColor(context.getResources().getColor(
					R.color.gainerLosersRed));
			changePercent.setTextColor(context.getResources().getColor(
					R.color.gainerLosersRed));
		} else if (ch > 0) {
			change.setTextColor(context.getResources().getColor(
					R.color.gainerLosersGreen));
			changePercent.setTextColor(context.getResources().getColor(
					R.color.gainerLosersGreen));
		}
	}

	/**
	 * Groups the row's views. A new holder is built on each call and is not attached to the row.
	 */
	static class GainersViewHolder {
		TextView symbol;
		TextView description;
		TextView lastPrice;
		TextView change;
		TextView changePercent;
		RelativeLayout layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.template_gainers_losers,
				parent, false);
		GainersViewHolder holder = new GainersViewHolder();
		holder.symbol = (TextView) rowView.findViewById(R.id.glSymbol);
		holder.description = (TextView) rowView.findViewById(R.id.gl_desc);
		holder.lastPrice = (TextView) rowView.findViewById(R.id.gl_lastPrice);
		holder.change = (TextView) rowView.findViewById(R.id.gl_change);
		holder.changePercent = (TextView) rowView
				.findViewById(R.id.gl_changePercent);
		holder.layout = (RelativeLayout) rowView.findViewById(R.id.relas);

		// Any parse failure or missing volume is caught and logged, and the row is returned partly
		// filled.
		try {
			String unformattedLP = items.get(position).getLastPrice().replace(",", "");
			holder.symbol.setText(items.get(position).getSymbolAlias());
			holder.description.setText(items.get(position).getDescription());
			holder.lastPrice.setText(MiscUtils.createDecimalFormat("2").format(
					Double.parseDouble(unformattedLP)));

			// The sign of the change picks the color: "-1,250.5" parses to -1250.5 and turns both
			// fields red.
			double ch = Double.parseDouble(items.get(position).getChange().replace(",", ""));
			setChangeColor(holder.change, holder.changePercent, ch);

			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					host.toggleLayoutMode();
				}
			});

			// layoutMode is read from the fragment class, so all rows follow the same mode. Any
			// value other than 0 or 1 fills only the symbol, description and price.
			switch (GainersLosersFragment.layoutMode) {

			case 0:
				// Every row rewrites the same header text, so the header matches the current mode.
				host.changeTextView.setText(context.getString(R.string.change));
				holder.change.setText(MiscUtils.createDecimalFormat("2").format(
						Double.parseDouble(items.get(position).getChange().replace(",",
								""))));
				holder.changePercent
						.setText(MiscUtils.createDecimalFormat(
									"3").format(
									Double.parseDouble(items.get(position).getChangePercent()
											.replace(",", "")))
									+ "%");
				break;

			case 1:
				host.changeTextView.setText(context.getString(R.string.volume));
				if (volumes != null) {

					// In volume mode the change view is recolored to the platform tab text color,
					// replacing the red or green set above.
					holder.change.setTextColor(ContextCompat.getColor(context,
							android.R.color.tab_indicator_text));
					// A ticker missing from the map gives null, which parseDouble rejects with a
					// NullPointerException. The catch below logs it and the change column stays
					// empty.
					holder.change.setText(MiscUtils.formatCompact(
                            Double.parseDouble(volumes.get(items.get(position).getTickerId())), 0));
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
