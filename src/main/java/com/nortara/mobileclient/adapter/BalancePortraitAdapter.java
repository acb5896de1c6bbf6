/*
 * Adapter for portrait balance rows showing currency, cash balance and buying power; unlike the
 * landscape row it leaves out the reserved amount. Amount strings are stripped of commas, parsed
 * and redisplayed with the record's decimal count. Rows alternate between two theme colors.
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

public class BalancePortraitAdapter extends ArrayAdapter<Balance> {
	private final ArrayList<Balance> items;
	/**
	 * Theme colors registered under this class. getView needs both "linearLayoutBalance" keys,
	 * because a missing key fails when its null value is unboxed.
	 */
	private HashMap<String, Integer> colorKeys;

	public BalancePortraitAdapter(Context context, ArrayList<Balance> items) {

		super(context, R.layout.balance_portrate_row, items);
		this.items = items;
		// getContext() returns the context passed to super, so the color map is resolved for the
		// same context the rows use.
		colorKeys = ThemeColorMaps.getInstance().getThemeMaps(getContext())
				.get(BalancePortraitAdapter.class);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.balance_portrate_row, parent,
				false);

		Balance item = items.get(position);

		// Same parsing rule as the landscape row: "12,000" becomes 12000.0, and a non-numeric
		// value throws without being caught.
		double cashbalance = Double.parseDouble(item.getCashBalance().replaceAll(",", ""));
		double buypower = Double.parseDouble(item.getAvailableForTrading().replaceAll(",", ""));
		LinearLayout linearLayoutBalance = (LinearLayout) rowView
				.findViewById(R.id.linearLayoutBalance);
		TextView tvBalanceCurrency = (TextView) rowView
				.findViewById(R.id.tv_balance_portrate_currency);
		TextView tvBalanceCashBalance = (TextView) rowView
				.findViewById(R.id.tv_balance_portrate_cashbalance);
		TextView tvBalanceBuyPower = (TextView) rowView
				.findViewById(R.id.tv_balance_portrate_buyPower);

		tvBalanceCurrency.setText(item.getCurrency());

		tvBalanceCashBalance
				.setText(MiscUtils.createDecimalFormat(item.getDecimals()).format(
						cashbalance));
		tvBalanceBuyPower.setText(MiscUtils.createDecimalFormat(item.getDecimals()).format(
				buypower));

		// Row 0 uses "linearLayoutBalance", row 1 uses "linearLayoutBalance2", and later rows
		// alternate the same way.
		if (position % 2 == 0) {
			linearLayoutBalance.setBackgroundColor(ContextCompat.getColor(
					getContext(), colorKeys.get("linearLayoutBalance")));
		} else {
			linearLayoutBalance.setBackgroundColor(ContextCompat.getColor(
					getContext(), colorKeys.get("linearLayoutBalance2")));
		}
		return rowView;
	}

}
