/*
 * Adapter that renders navigation drawer entries, showing each DrawerMenuItem as an icon plus a
 * title. The icon is a drawable resource id resolved through the stored context, and a fresh row
 * layout is inflated for each position.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.DrawerMenuItem;

import java.util.ArrayList;

public class DrawerMenuAdapter extends ArrayAdapter<DrawerMenuItem> {
	private final Context context;
	private final ArrayList<DrawerMenuItem> items;

	public DrawerMenuAdapter(Context context, ArrayList<DrawerMenuItem> variables) {
		super(context, R.layout.list_drawer_menu_item, variables);
		this.context = context;
		this.items = variables;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.list_drawer_menu_item, parent, false);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageViewDrawerMenu);
		TextView textView = (TextView) rowView.findViewById(R.id.textViewMenuText);
		// getIconRes must return a valid drawable id, because ContextCompat.getDrawable throws
		// Resources.NotFoundException for an unknown resource.
		imageView.setImageDrawable(ContextCompat.getDrawable(context, items.get(position).getIconRes()));
		textView.setText(items.get(position).getTitle());
		return rowView;
	}
}
