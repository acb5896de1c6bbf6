/*
 * Renders account positions in portrait, where the list mixes security-type header rows (null
 * status) with position rows. getView inflates position_portrate_row on every call and toggles
 * between its header section and its position section, so one row type covers both. Position rows
 * show symbol, description, quantity, last price with a bid or ask label, average cost, market
 * value and gain. These values are formatted with patterns taken from the Instrument. The strategy
 * flag and the colour map are read once in the constructor and reused on every bind.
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

public class PositionPortraitAdapter extends  ArrayAdapter<Instrument>
{
	private final Context context;
	private final ArrayList<Instrument> positions;
	private HashMap<String,Integer> colorIds;
	/**
	 * True only when strategy mode is 1 at construction; later changes to the account are not
	 * picked up by this adapter.
	 */
	private Boolean showStrategy=null;
	
	public PositionPortraitAdapter(Context context, ArrayList<Instrument> positions) {
	super(context, R.layout.position_portrate_row, positions);
	NortaRa nortaRa=NortaRa.getInstance();
		if (nortaRa.getAccount().getStrategyMode()==1 ) {
			showStrategy=true;
		}
		else {
			showStrategy=false;
		}
	
	
	this.context = context;
	this.positions = positions;
	// The landscape adapter reads this same map, so the keys used here (black, red, green, view
	// and others) serve both orientations.
	colorIds=ThemeColorMaps.getInstance()
			.getThemeMaps(context).get(PositionPortraitAdapter.class);
}
	
	/**
	 * Negative values go red, positive green, and zero the neutral last-price colour; e.g. a gain
	 * of -12.5 is red and 0.0 is neutral.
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
		// No recycling: the row is inflated fresh on every call, so visibility toggles from one
		// row cannot carry into another.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Instrument rowItem = positions.get(position);
		
		View portrateMode = inflater.inflate(R.layout.position_portrate_row, parent, false);
		TextView tvSecurityType = (TextView) portrateMode.findViewById(R.id.tvSecurityTpe);
		LinearLayout linearLayoutPositionHeader=(LinearLayout)portrateMode.findViewById(R.id.linearLayout_positionPortrate);
		LinearLayout linearLayoutPositionPortrate=(LinearLayout)portrateMode.findViewById(R.id.linearLayoutPositionPortrate);
		
		// Rows without an instrument id are security-type group headers
		if(rowItem.getStatus()==null)
		{

			// Both sections are set explicitly in each branch, so the row shows exactly one of
			// header or position content.
			linearLayoutPositionHeader.setVisibility(View.VISIBLE);
			linearLayoutPositionPortrate.setVisibility(View.GONE);
			// The header text is the row's description, the same field that later picks the Stock
			// (Shares) price path.
			tvSecurityType.setText(rowItem.getDescription());
			linearLayoutPositionHeader.setBackgroundColor(ContextCompat.getColor(context, colorIds.get("linearLayout_positionPortrate")));
		}
		else
		{
			linearLayoutPositionHeader.setVisibility(View.GONE);
			linearLayoutPositionPortrate.setVisibility(View.VISIBLE);
			
			TextView tvPortPSymbol = (TextView) portrateMode.findViewById(R.id.tv_position_portrate_symbol);
			TextView tvPortPQuantity = (TextView) portrateMode.findViewById(R.id.tv_position_portrate_quantity);
			TextView tvPortPLast = (TextView) portrateMode.findViewById(R.id.tv_position_portrate_last);
			TextView tvPortPAvgCost = (TextView) portrateMode.findViewById(R.id.tv_position_portrate_avgCost);
			TextView tvPortPMktValue = (TextView) portrateMode.findViewById(R.id.tv_position_portrate_mktValue);
			TextView tvPortPDescription = (TextView) portrateMode.findViewById(R.id.tv_position_portrate_description);
			TextView tvPortPgain = (TextView) portrateMode.findViewById(R.id.tv_position_portrate_gain);
			TextView tvPortPGainPercentage = (TextView) portrateMode.findViewById(R.id.tv_position_portrate_gainPercentage);
			TextView tvPPLabel=(TextView)portrateMode.findViewById(R.id.tvLastLabel);
			View horizontalView=portrateMode.findViewById(R.id.view);
			
		
			tvPortPSymbol.setText(rowItem.getSymbol());
			tvPortPSymbol.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
			// Region is shown for English or when the code is empty; otherwise the code. getCode()
			// is dereferenced, so it must not be null.
			tvPortPDescription.setText((LanguageHelper.getCurrentLanguage(context).equalsIgnoreCase("English") || getItem(position).getCode().equals(""))
					?rowItem.getRegion():rowItem.getCode());
			tvPortPDescription.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
			// Quantity, prices and gain must be decimal strings (quantity and average cost may
			// carry grouping commas). A non-numeric value throws NumberFormatException.
			tvPortPQuantity.setText(MiscUtils.createDecimalFormat(rowItem.getSource()).format(Double.parseDouble(rowItem.getMarket().replaceAll(",", ""))));
			tvPortPQuantity.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
			

			// Stock (Shares), compared without case, takes the last price from getName() and
			// leaves the label as the layout sets it.
			if(rowItem.getDescription().equalsIgnoreCase("Stock (Shares)"))
			{
			
				tvPortPLast.setText(MiscUtils.createDecimalFormat(rowItem.getUrl()).format(Double.parseDouble(rowItem.getName())));
				
			}
			else 
			{
				
				// Sign decides the side: "-2,000" parses to -2000 and shows the ask from
				// getPrice(); 0 or above shows the bid from getLot().
				double dQty = Double.parseDouble(rowItem.getMarket().replaceAll(",", ""));
				DecimalFormat priceFormatter = MiscUtils.createDecimalFormat(rowItem.getUrl());
				// Short positions show the ask price, long positions the bid price
				if (dQty < 0){
					
						tvPPLabel.setText(R.string.ask);
						tvPortPLast.setText(priceFormatter.format(Double.parseDouble(rowItem.getPrice())));
				
				}
				else{
				
					 tvPPLabel.setText(R.string.bid);
					 tvPortPLast.setText(priceFormatter.format(Double.parseDouble(rowItem.getLot())));
				}
			}
			
			tvPortPLast.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
			// Average cost has commas stripped like quantity. Market value and gain are parsed as
			// they are, so a grouping comma in them would throw.
			tvPortPAvgCost.setText(MiscUtils.createDecimalFormat(rowItem.getUrl()).format(Double.parseDouble(rowItem.getTicker().replaceAll(",", ""))));
			tvPortPAvgCost.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
			tvPortPMktValue.setText(MiscUtils.createDecimalFormat(rowItem.getLabel()).format(Double.parseDouble(rowItem.getCategory())));
			tvPortPMktValue.setTextColor(ContextCompat.getColor(context, colorIds.get("black")));
			tvPortPgain.setText(MiscUtils.createDecimalFormat(rowItem.getUrl()).format(Double.parseDouble(rowItem.getIsin())));
			tvPortPGainPercentage.setText(MiscUtils.createDecimalFormat(AppConfig.GAIN_PERCENT_FORMAT).format(Double.parseDouble(rowItem.getSector())) + "%");
			
			// Unlike landscape, only gain and gain percent are coloured, since portrait rows carry
			// no change columns.
			applyChangeColor(tvPortPgain,Double.parseDouble(rowItem.getIsin()));
			applyChangeColor(tvPortPGainPercentage,Double.parseDouble(rowItem.getSector()));
			linearLayoutPositionHeader.setBackgroundColor(ContextCompat.getColor(context, colorIds.get("linearLayout_positionPortrate")));
			// The divider view's colour is themed only on position rows; header rows keep the
			// layout's own colour.
			horizontalView.setBackgroundColor(ContextCompat.getColor(context, colorIds.get("view")));
			
			if (showStrategy){
				LinearLayout linearLayoutStrategy=(LinearLayout)portrateMode.findViewById(R.id.linearLayoutStrategy);
				TextView textViewStrategyValue = (TextView)portrateMode.findViewById(R.id.textViewStrategyValue);
				linearLayoutStrategy.setVisibility(View.VISIBLE);
				// Format and notes are joined with " - "; String.format renders a null as the text
				// null.
				textViewStrategyValue.setText(String.format("%s - %s", rowItem.getFormat(),rowItem.getNotes()));
			}
		}
		
		return portrateMode;
	}
}
