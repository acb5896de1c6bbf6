/*
 * Binds a list of MarketItem entries to the same nav row layout used for servers, putting each
 * item's name in the row's text view. Colours come from the map stored under this adapter's class,
 * looked up once at construction. Each bind sets the title colour. Under the Black theme, compared
 * without case, it also sets the row background; other themes leave the layout's background alone.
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
import com.nortara.mobileclient.model.MarketItem;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.theme.ThemeHelper;

import java.util.HashMap;
import java.util.List;

public class NavSectionAdapter extends BaseAdapter{
	private List<MarketItem> items;
	private Context context;
	/**
	 * Keys used here are txtTitle and RelativeLayout1. If either is missing, the getColor call
	 * fails when its Integer unboxes to null.
	 */
	private HashMap<String,Integer> colorIds;

	public NavSectionAdapter(List<MarketItem> items, Context context) {
		this.items = items;
		this.context = context;
		
		colorIds=ThemeColorMaps.getInstance()
				.getThemeMaps(context).get(NavSectionAdapter.class);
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
		// A null convertView means no recycled row is available, so the template is inflated;
		// otherwise the old row is rebound in place.
		if(convertView==null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.template_nav_list, null);
			convertView.getHeight();
		}
		
		RelativeLayout relativeLayout=(RelativeLayout)convertView.findViewById(R.id.RelativeLayout1);
		TextView tv = (TextView)convertView.findViewById(R.id.tv_item);
		tv.setText(items.get(position).getName());
		tv.setTextColor(ContextCompat.getColor(context, colorIds.get("txtTitle")));
        String themeName= ThemeHelper.getThemeName(context);
        if (themeName.equalsIgnoreCase("Black"))
        {
		relativeLayout.setBackgroundColor(ContextCompat.getColor(context, colorIds.get("RelativeLayout1")));
        }
		return convertView;
	}

}
