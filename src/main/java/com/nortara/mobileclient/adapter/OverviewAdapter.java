/*
 * Adapter for a list of key/value rows of instrument information. Ordinary values are shown as
 * plain text in the theme's tvValue color. The row whose key matches the changeper string,
 * ignoring case, is split into a change and a change percent, and each part is colored by its sign
 * with HTML font tags. Unlike the other adapters it extends BaseAdapter and reuses recycled row
 * views.
 */
package com.nortara.mobileclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.InfoItem;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OverviewAdapter extends BaseAdapter {

	private Context context;
	
	private HashMap<String, Integer> colorKeys;
	
	private ArrayList<InfoItem> items;

	public OverviewAdapter(Context context, ArrayList<InfoItem> items) {
		this.context = context;
		this.items = items;
		this.colorKeys = ThemeColorMaps.getInstance().getThemeMaps(context)
				.get(OverviewAdapter.class);
	}

	@SuppressLint("DefaultLocale")
	private void setPercentText(TextView valueView, String value) {
		// Expects "change/percent", for example "-1.25/-0.8%". Without a "/", the vals[1] access
		// throws ArrayIndexOutOfBoundsException.
		String[] vals = value.split("/");
		// The change is reformatted, then parsed back after its grouping commas are stripped, so
		// its sign can be tested.
		String upper = MiscUtils.createDecimalFormat("100").format(Double.parseDouble(vals[0]));
		double up = Double.parseDouble(upper.replace(",", ""));
		String lower;
		// The percent may come with or without "%" and with commas. Both are removed before
		// parsing, so "-0.8%" gives -0.8.
		if (vals[1].contains("%")) {
			lower = vals[1].replace("%", "");
		} else
			lower = vals[1];
		if (lower.contains(","))
			lower = lower.replace(",", "");
		double low = Double.parseDouble(lower);
		// #eb1414 marks a negative part and #00c400 a positive one. "-1.25/-0.8%" takes this
		// branch, so both parts get #eb1414.
		if (up < 0 && low < 0) {
			valueView.setText(Html.fromHtml(new StringBuilder()
					.append("<font color=#eb1414>").append(upper)
					.append("</font>/<font color=#eb1414>").append(lower)
					.append(" %</font>").toString()));
		} else if (up > 0 && low > 0) {
			valueView.setText(Html.fromHtml(new StringBuilder()
					.append("<font color=#00c400>").append(upper)
					.append("</font>/<font color=#00c400>").append(lower)
					.append(" %</font>").toString()));
		} else if (up < 0 && low > 0) {
			valueView.setText(Html.fromHtml(new StringBuilder()
					.append("<font color=#eb1414>").append(upper)
					.append("</font>/<font color=#00c400>").append(lower)
					.append(" %</font>").toString()));
		} else if (up > 0 && low < 0) {
			valueView.setText(Html.fromHtml(new StringBuilder()
					.append("<font color=#00c400>").append(upper)
					.append("</font>/<font color=#eb1414>").append(lower)
					.append(" %</font>").toString()));
		} else {
			// Reached when either part is zero. Nothing is colored, and the parsed double low is
			// printed, so a percent of "1.50%" shows as "1.5 %".
			valueView.setText(Html.fromHtml(new StringBuilder().append(upper)
					.append("/")
					.append(low).append(" %").toString()));
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is; a new row is inflated only when convertView is null.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.template_overview_single_row, null);
		}

		TextView tvKey = (TextView) row.findViewById(R.id.tvKey);
		TextView tvValue = (TextView) row.findViewById(R.id.tvValue);

		InfoItem item = (InfoItem) getItem(position);
		tvKey.setText(item.getKey());

		// The key is compared with the localized changeper label, so the check follows the current
		// language.
		boolean isChangePercent = item.getKey().equalsIgnoreCase(
				context.getString(R.string.changeper));

		String val = item.getValue();
		if (isChangePercent) {
			setPercentText(tvValue, val);
		} else {
			tvValue.setText(val);
			tvValue.setTextColor(ContextCompat.getColor(context,
					colorKeys.get("tvValue")));
		}
		return row;
	}
}
