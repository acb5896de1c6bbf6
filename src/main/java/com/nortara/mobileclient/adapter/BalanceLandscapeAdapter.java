/*
 * Adapter that turns a list of Balance records into landscape table rows showing currency, cash
 * balance, buying power and reserved amount. Each amount arrives as text with comma grouping; it
 * is parsed to a double and reformatted with the record's own decimal count. Rows alternate
 * between two background colors from the theme color map. The map is read under the
 * BalancePortraitAdapter key, so both orientations share the same colors.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.Balance;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BalanceLandscapeAdapter extends ArrayAdapter<Balance> {
	private final Context context;

	private final ArrayList<Balance> items;
	/**
	 * Color resource ids by view name. getView uses the "linearLayoutBalance" and
	 * "linearLayoutBalance2" entries, so both must be present or the lookup fails when a null is
	 * unboxed.
	 */
	private HashMap<String, Integer> colorKeys;

	public BalanceLandscapeAdapter(Context context, ArrayList<Balance> items) {

		super(context, R.layout.balance_landscape_row, items);
		this.context = context;
		this.items = items;
		colorKeys = ThemeColorMaps.getInstance().getThemeMaps(context)
				.get(BalancePortraitAdapter.class);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.balance_landscape_row, parent,
				false);

		Balance item = items.get(position);
		// Commas are stripped before parsing, so "1,250.75" becomes 1250.75. A value that still is
		// not numeric throws NumberFormatException out of getView, since nothing here catches it.
		double cashbalance = Double.parseDouble(item.getCashBalance().replaceAll(",", ""));
		double buypower = Double.parseDouble(item.getAvailableForTrading().replaceAll(",", ""));
		double reserved = Double.parseDouble(item.getReserved().replaceAll(",", ""));
		LinearLayout linearLayoutBalance = (LinearLayout) rowView
				.findViewById(R.id.linearLayoutBalanceLandscape);
		TextView tvBalanceLandscapeCurrency = (TextView) rowView
				.findViewById(R.id.tv_balance_landscape_currency);
		TextView tvBalanceLandscapeCashBalance = (TextView) rowView
				.findViewById(R.id.tv_balance_landscape_cashbalance);
		TextView tvbalancelandscapeBuyPower = (TextView) rowView
				.findViewById(R.id.tv_balance_landscape_buypower);
		TextView tvbalancelandscapeReserved = (TextView) rowView
				.findViewById(R.id.tv_balance_landscape_reserved);

		tvBalanceLandscapeCurrency.setText(item.getCurrency());

		tvBalanceLandscapeCashBalance
				.setText(MiscUtils.createDecimalFormat(item.getDecimals()).format(
						cashbalance));
		
		tvbalancelandscapeBuyPower.setText(MiscUtils.createDecimalFormat(item.getDecimals()).format(buypower));
		tvbalancelandscapeReserved.setText(MiscUtils.createDecimalFormat(item.getDecimals()).format(
				reserved));

		// Even positions (0, 2, ...) take the first color and odd positions take the second, which
		// gives striped rows.
		if (position % 2 == 0) {
			linearLayoutBalance.setBackgroundColor(ContextCompat.getColor(context, colorKeys
                    .get("linearLayoutBalance")));
		} else {
			linearLayoutBalance.setBackgroundColor(ContextCompat.getColor(context, colorKeys
                    .get("linearLayoutBalance2")));
		}
		return rowView;
	}

}
