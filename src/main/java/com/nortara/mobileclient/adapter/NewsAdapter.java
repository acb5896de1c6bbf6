/*
 * Adapter that shows news items as rows with a headline, a source line and a description. Each
 * string passes through Html.fromHtml, so markup in the text is rendered. The headline and
 * description colors come from the theme color map registered for this class.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.Item;
import com.nortara.mobileclient.theme.ThemeColorMaps;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends ArrayAdapter<Item> {
	private final Context context;

	private final ArrayList<Item> items;
	/**
	 * Must contain "news_title" and "news_description", because a missing key fails when its null
	 * value is unboxed.
	 */
	private HashMap<String, Integer> colorKeys;

	public NewsAdapter(Context context, ArrayList<Item> items) {

		super(context, R.layout.template_news_row, items);
		this.context = context;
		this.items = items;
		colorKeys = ThemeColorMaps.getInstance().getThemeMaps(context)
				.get(NewsAdapter.class);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.template_news_row, parent,
				false);

		TextView tvNewsSymbol = (TextView) rowView
				.findViewById(R.id.news_title);
		TextView tvNewsSummary = (TextView) rowView
				.findViewById(R.id.news_source);
		TextView tvNewsDescription = (TextView) rowView
				.findViewById(R.id.news_description);

		// The item's code field fills the news_title view, summary fills news_source, and title
		// fills news_description.
		tvNewsSymbol.setText(Html.fromHtml(items.get(position).code));
		tvNewsSymbol.setTextColor(ContextCompat.getColor(context, colorKeys
                .get("news_title")));
		// The source line keeps the color set in the layout.
		tvNewsSummary.setText(Html.fromHtml(items.get(position).summary));
		tvNewsDescription.setText(Html.fromHtml(items.get(position).title));
		tvNewsDescription.setTextColor(ContextCompat.getColor(context,
                colorKeys.get("news_description")));

		return rowView;
	}

}
