/*
 * Feeds a list view with one text row per ServerConfig, showing its name. The theme colour map is
 * fetched once in the constructor, and getView reads the title colour from it on every bind. It
 * also sets a row background colour, but only when the current theme name is Black. Rows are
 * recycled through convertView, so only the first bind of a slot inflates the layout.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.ServerConfig;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.theme.ThemeHelper;

import java.util.HashMap;
import java.util.List;

public class NavItemAdapter extends BaseAdapter {
	private List<ServerConfig> items;
	private Context context;
	/**
	 * Map from view key to colour resource id. A key missing from it unboxes null and throws
	 * NullPointerException in getView.
	 */
	private HashMap<String,Integer> colorIds;

	public NavItemAdapter(List<ServerConfig> items, Context context) {
		this.items = items;
		this.context = context;
		
		colorIds=ThemeColorMaps.getInstance()
				.getThemeMaps(context).get(NavItemAdapter.class);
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
		// Ids are just positions, so they change when the list is reordered or items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.template_nav_list, null);
		}

		RelativeLayout relativeLayout=(RelativeLayout)convertView.findViewById(R.id.RelativeLayout1);
		TextView tv = (TextView)convertView.findViewById(R.id.tv_item);
		tv.setText(items.get(position).getName());

		tv.setTextColor(ContextCompat.getColor(context, colorIds.get("txtTitle")));
        String themeName=ThemeHelper.getThemeName(context);
        if (themeName.equalsIgnoreCase("Black"))
        {
		relativeLayout.setBackgroundColor(ContextCompat.getColor(context, colorIds.get("RelativeLayout1")));
        }
		return convertView;
	}
}
