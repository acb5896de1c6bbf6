/*
 * Renders account positions in landscape as wide rows with symbol, description, quantity, last
 * price, average cost, market value, day change and gain. Each number is formatted with a pattern
 * carried on the Instrument itself. The constructor reads the account's strategy mode once, along
 * with the portrait adapter's colour map, and getView uses both on every row. Rows whose status is
 * null produce a blank View instead of content. Numeric fields arrive as strings and are parsed on
 * each bind, and their sign drives the red, green or neutral colouring through applyChangeColor.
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
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.constants.AppConfig;
import com.nortara.mobileclient.language.LanguageHelper;
import com.nortara.mobileclient.model.Instrument;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PositionLandscapeAdapter extends ArrayAdapter<Instrument> {

	private final Context context;
	private final ArrayList<Instrument> positions;
	private HashMap<String,Integer> colorIds;
	/**
	 * Fixed at construction from strategy mode 1; a later mode change on the account is not seen
	 * until a new adapter is created.
	 */
	private Boolean showStrategy=null;
	
	public PositionLandscapeAdapter(Context context, ArrayList<Instrument> positions) {
		super(context, R.layout.position_landscape, positions);
		NortaRa nortaRa=NortaRa.getInstance();
		if (nortaRa.getAccount().getStrategyMode()==1 ) {
			showStrategy=true;
		}
		else {
			showStrategy=false;
		}
		
		
		this.context = context;
		this.positions = positions;
		// Shares the portrait adapter's theme colour map
		colorIds=ThemeColorMaps.getInstance()
				.getThemeMaps(context).get(PositionPortraitAdapter.class);
	}
	
	/**
	 * Picks a colour by sign only: -0.25 gives red, 3 gives green, and exactly 0 (also -0.0) uses
	 * the neutral last-price colour.
	 */
	private void applyChangeColor(TextView textView, double value) {
		
		if(value<0)
			textView.setTextColor(ContextCompat.getColor(context, colorIds.get("red")));
		else if(value>0)
			textView.setTextColor(ContextCompat.getColor(context, colorIds.get("green")));
		else
			textView.setTextColor(ContextCompat.getColor(context, colorIds.get("tv_position_portrate_last")));			
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Instrument rowItem = positions.get(position);
			
			// Rows without an instrument id are group headers and get an empty view here
			if(rowItem.getStatus()!=null)		
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// convertView is never reused; a fresh row is inflated for every data position.
				// Passing parent with false applies the parent's layout params without attaching
				// the row.
				View rowView = inflater.inflate(R.layout.position_landscape, parent, false);
				
				// Every numeric field on the row must be a parseable decimal string (quantity and
				// average cost may carry grouping commas). A non-numeric value throws
				// NumberFormatException and the whole row fails.
				Float quantity=Float.parseFloat(rowItem.getMarket().replaceAll(",", ""));
				Float avgCost=Float.parseFloat(rowItem.getTicker().replaceAll(",", ""));
				
				TextView tvLUpPSymbol = (TextView) rowView.findViewById(R.id.tv_position_landscape_symbol);
				TextView tvLUpPDescription = (TextView) rowView.findViewById(R.id.tv_position_landscape_desc);
				TextView tvLUpPQuantity = (TextView) rowView.findViewById(R.id.tv_position_landscape_quantity);
				TextView tvLUpPLast = (TextView) rowView.findViewById(R.id.tv_position_landscape_last);
				TextView tvLUpPAvgCost = (TextView) rowView.findViewById(R.id.tv_position_landscape_avgCost);
				TextView tvLUpPMktValue = (TextView) rowView.findViewById(R.id.tv_position_landscape_mktValue);
				TextView tvLUpPChange = (TextView) rowView.findViewById(R.id.tv_position_landscape_change);
				TextView tvLUpPChangePercentage = (TextView) rowView.findViewById(R.id.tv_position_landscape_changePercent);
				TextView tvLUpPgain = (TextView) rowView.findViewById(R.id.tv_position_landscape_gain);
				TextView tvLUpPGainPercentage = (TextView) rowView.findViewById(R.id.tv_position_landscape_gainPercent);
				TextView tvLUpPLabel=(TextView)rowView.findViewById(R.id.tv_position_landscape_label);

				
				tvLUpPSymbol.setText(rowItem.getSymbol());
				tvLUpPSymbol.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
				
				// English, or an empty code, shows the region; any other language with a code set
				// shows getCode(). getCode() is dereferenced, so it must not be null.
				tvLUpPDescription.setText((LanguageHelper.getCurrentLanguage(context).equalsIgnoreCase("English") || getItem(position).getCode().equals(""))
						?rowItem.getRegion():rowItem.getCode());
				tvLUpPDescription.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
				tvLUpPQuantity.setText(MiscUtils.createDecimalFormat(rowItem.getSource()).format(quantity));
			
				tvLUpPQuantity.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
				
				
		
				// Rows described as Stock (Shares), matched without case, show getName() as the
				// last price and leave the label untouched; other types pick a side by quantity
				// sign.
				if(rowItem.getDescription().equalsIgnoreCase("Stock (Shares)"))
				{
				
					tvLUpPLast.setText(MiscUtils.createDecimalFormat(rowItem.getUrl()).format(Double.parseDouble(rowItem.getName())));
				
				}
				else 
				{
					
					
					// Quantity is parsed again as a double with commas stripped, e.g. "-1,500"
					// becomes -1500, which is below zero.
					double dQty = Double.parseDouble(rowItem.getMarket().replaceAll(",", ""));
				
					
					DecimalFormat priceFormatter = MiscUtils.createDecimalFormat(rowItem.getUrl());
					// Short positions show the ask price, long positions the bid price
					if (dQty < 0){
						
							
							tvLUpPLast.setText(priceFormatter.format(Double.parseDouble(rowItem.getPrice())));
							tvLUpPLabel.setText(R.string.ask);
					
					}
					else{
					
						
						tvLUpPLast.setText(priceFormatter.format(Double.parseDouble(rowItem.getLot())));
						tvLUpPLabel.setText(R.string.bid);
					}
				}
				
				tvLUpPLast.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
				tvLUpPAvgCost.setText(MiscUtils.createDecimalFormat(rowItem.getUrl()).format(avgCost));
				tvLUpPAvgCost.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
				tvLUpPMktValue.setText(MiscUtils.createDecimalFormat(rowItem.getLabel()).format(Double.parseDouble(rowItem.getCategory())));
				tvLUpPMktValue.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
				tvLUpPChange.setText(MiscUtils.createDecimalFormat(rowItem.getUrl()).format((Double.parseDouble(rowItem.getVersion()))));
				// Change percent and gain percent use fixed app-wide patterns rather than the
				// row's own, with a percent sign appended after formatting.
				tvLUpPChangePercentage.setText(MiscUtils.createDecimalFormat(AppConfig.CHANGE_PERCENT_FORMAT).format((Double.parseDouble(rowItem.getOwner()))) + "%");
				tvLUpPgain.setText(MiscUtils.createDecimalFormat(rowItem.getUrl()).format(Double.parseDouble(rowItem.getIsin())));
				tvLUpPGainPercentage.setText(MiscUtils.createDecimalFormat(AppConfig.GAIN_PERCENT_FORMAT).format((Double.parseDouble(rowItem.getSector()))) + "%");
			
				// Each value is parsed a second time for colouring, so text and colour come from
				// the same string.
				applyChangeColor(tvLUpPChange,Double.parseDouble(rowItem.getVersion()));
				applyChangeColor(tvLUpPChangePercentage,Double.parseDouble(rowItem.getOwner()));
				applyChangeColor(tvLUpPgain,Double.parseDouble(rowItem.getIsin()));
				applyChangeColor(tvLUpPGainPercentage,Double.parseDouble(rowItem.getSector()));

				
				// Unboxes the Boolean set in the constructor. The strategy block is only made
				// visible here, never hidden, so rows without strategy mode keep whatever
				// visibility the layout gives it.
				if (showStrategy){
					LinearLayout linearLayoutStrategy=(LinearLayout)rowView.findViewById(R.id.linearLayoutStrategy);
					TextView textViewStrategyValue = (TextView)rowView.findViewById(R.id.textViewStrategyValue);
					linearLayoutStrategy.setVisibility(View.VISIBLE);
					// Shows format and notes joined by " - "; String.format prints a null on
					// either side as the text null.
					textViewStrategyValue.setText(String.format("%s - %s", rowItem.getFormat(),rowItem.getNotes()));
				}
				return rowView;
				}
				else {
					// Header rows get an empty, unstyled View, so they show nothing in landscape.
					return new View(context);
				}
				

	}

}
