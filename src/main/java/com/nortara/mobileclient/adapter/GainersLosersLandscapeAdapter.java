/*
 * Adapter for the landscape gainers and losers list, where the wider row shows every value at
 * once: symbol alias, description, last price, change, change percent and volume. Unlike the
 * portrait adapter it ignores layoutMode and puts change and volume in separate views. Amount
 * strings are stripped of commas before parsing, and any failure is caught so the row is still
 * returned.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.fragment.GainersLosersFragment;
import com.nortara.mobileclient.model.GainersLosersItem;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GainersLosersLandscapeAdapter extends ArrayAdapter<GainersLosersItem> {
	private final Context context;
	/**
	 * The owning fragment; only its changeTextView header is written here.
	 */
	private GainersLosersFragment host;

	private final ArrayList<GainersLosersItem> items;
	/**
	 * Volumes keyed by ticker id, or null, which leaves the volume column empty.
	 */
	private final HashMap<String, String> volumes;

	public GainersLosersLandscapeAdapter(GainersLosersFragment host, Context context,
			ArrayList<GainersLosersItem> variables,
			HashMap<String, String> volumes) {
		super(context, R.layout.template_gainers_losers_landscape, variables);
		this.context = context;
		this.items = variables;
		this.volumes = volumes;
		this.host = host;
	}

	private void setChangeColor(TextView change, TextView changePercent,
			double ch) {
		// Red for a negative change, green for a positive one; zero keeps the default color.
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
	 * Holds the row's views for the length of one getView call.
	 */
	static class GainersViewHolder {
		TextView symbol;
		TextView description;
		TextView lastPrice;
		TextView change;
		TextView changePercent;
		TextView volume;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.template_gainers_losers_landscape,
				parent, false);
		GainersViewHolder holder = new GainersViewHolder();
		holder.symbol = (TextView) rowView.findViewById(R.id.glSymbol);
		holder.description = (TextView) rowView.findViewById(R.id.gl_desc);
		holder.lastPrice = (TextView) rowView.findViewById(R.id.gl_lastPrice);
		holder.change = (TextView) rowView.findViewById(R.id.gl_change);
		holder.volume = (TextView) rowView.findViewById(R.id.tvVolume);
		holder.changePercent = (TextView) rowView
				.findViewById(R.id.gl_changePercent);
		RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.relas);

		// Any parse failure or missing volume is caught and logged, and the row is returned partly
		// filled.
		try {
			// A last price such as "1,020.5" becomes 1020.5 before formatting. A bad value skips
			// everything after it in the try block.
			String unformattedLP = items.get(position).getLastPrice().replace(",", "");
			holder.symbol.setText(items.get(position).getSymbolAlias());
			holder.description.setText(items.get(position).getDescription());
			holder.lastPrice.setText(MiscUtils.createDecimalFormat("2").format(
					Double.parseDouble(unformattedLP)));

			double ch = Double.parseDouble(items.get(position).getChange().replace(",", ""));
			setChangeColor(holder.change, holder.changePercent, ch);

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

				host.changeTextView.setText(context.getString(R.string.volume));
				if (volumes != null) {

					// Volume goes into its own view through formatCompact. A ticker absent from
					// the map throws, and the exception is logged below.
					holder.volume.setText(MiscUtils.formatCompact(
                            Double.parseDouble(volumes.get(items.get(position).getTickerId())), 0));
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowView;
	}
}
