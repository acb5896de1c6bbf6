/*
 * Feeds ticker rows into a RecyclerView. onCreateViewHolder picks the wider single-ticker layout
 * when the list holds exactly one item and the compact one otherwise, forces each row to the given
 * width and keeps the parent's context. onBindViewHolder then formats one Ticker's price, change
 * and change percent, colors them by sign, picks an arrow icon and shows the market as open or
 * closed.
 */
package com.nortara.mobileclient.ticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.model.Ticker;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TickerBarAdapter extends RecyclerView.Adapter<TickerBarAdapter.TickerViewHolder> {

    /**
     * Width in pixels set on every inflated row, overriding the layout's own width.
     */
    private int itemWidth;
    private ArrayList<Ticker> items;
    // a single ticker uses the wider layout that also shows the value
    private int itemCount;
    private Context context;

    public static class TickerViewHolder extends RecyclerView.ViewHolder {

        public TextView symbol;
        public TextView lastPrice;
        public TextView changePercent;
        public TextView change;
        public TextView marketStatus;
        public TextView value;
        public AppCompatImageView statusIcon;

        public TickerViewHolder(View view) {
            super(view);
            symbol = (TextView) view.findViewById(R.id.textViewSymbol);
            lastPrice = (TextView) view.findViewById(R.id.textViewLastPrices);
            changePercent = (TextView) view.findViewById(R.id.textViewChangePercent);
            change = (TextView) view.findViewById(R.id.textViewChange);
            marketStatus = (TextView) view.findViewById(R.id.textViewMarketStatus);
            statusIcon = (AppCompatImageView) view.findViewById(R.id.imageViewTickerStatus);
            // Only the single-ticker layout has the value view. In the multi-ticker layout the
            // field stays null.
            value = (TextView) view.findViewById(R.id.textViewValue);
        }
    }

    /**
     * The list is held by reference, not copied, so later changes to it show up in getItemCount
     * and in binding.
     */
    public TickerBarAdapter(ArrayList<Ticker> items, int itemWidth) {
        this.items = items;
        this.itemWidth = itemWidth;
        itemCount = items.size();
    }

    /**
     * Negative values turn red, positive green and zero grey; NaN fails both comparisons and also
     * turns grey.
     */
    private void setChangeColor(TextView textView, double value) {
        if(value < 0) {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.colorListRed));
        } else if(value > 0) {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.colorListGreen));
        } else {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.greyDark));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TickerViewHolder holder, int position) {
        Ticker ticker = items.get(position);

        final DecimalFormat decimalFormat = MiscUtils.createDecimalFormat(ticker.getPricePattern());

        holder.symbol.setText(ticker.getSymbol());
        // Thousands separators are stripped before parsing, e.g. "1,234.50" becomes 1234.5 and is
        // then printed with the ticker's own price pattern; text that still isn't a number throws
        // NumberFormatException out of binding.
        Double lastPrice = Double.parseDouble(ticker.getLastPrice().replace(",", ""));
        holder.lastPrice.setText(decimalFormat.format(lastPrice));
        double changePercent = Double.parseDouble(ticker.getChangePercent().replace(",", ""));
        // The shown text keeps the server's string, and a plus is added only for positive values
        // because negatives already carry their minus, e.g. "0.75" shows "+0.75%" and "-0.75"
        // shows "-0.75%".
        String changePercentStr = ticker.getChangePercent() + "%";
        if(changePercent > 0) { changePercentStr = "+" + changePercentStr; }
        holder.changePercent.setText(changePercentStr);
        setChangeColor(holder.changePercent, changePercent);

        double changeValue = Double.parseDouble(ticker.getChange().replace(",", ""));
        setChangeColor(holder.change, changeValue);
        String changeStr = ticker.getChange();
        if(changeValue > 0) { changeStr = "+" + changeStr; }
        holder.change.setText(changeStr);

        // The arrow follows the change percent, not the absolute change.
        if(changePercent > 0) {
            holder.statusIcon.setImageResource(R.drawable.ic_arrow_up);
        } else if(changePercent < 0) { holder.statusIcon.setImageResource(R.drawable.ic_arrow_down); }
        else {
            holder.statusIcon.setImageResource(R.drawable.ic_neutral);
        }

        // Any status other than "OPEN" in any letter case, empty included, is shown as closed in
        // orange.
        if(ticker.getMarketStatus().equalsIgnoreCase("OPEN")) {
            holder.marketStatus.setText(context.getString(R.string.open));
            holder.marketStatus.setTextColor(holder.marketStatus.getContext().getResources().getColor(R.color.colorListGreen));
        } else {
            holder.marketStatus.setText(context.getString(R.string.closed));
            holder.marketStatus.setTextColor(holder.marketStatus.getContext().getResources().getColor(R.color.orange));
        }

        // The value view exists only in the holder's single-ticker layout.
        if(holder.value != null) {
            holder.value.setText(ticker.getValue());
        }
    }

    @Override
    public TickerViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = null;
        // The layout depends on the list size at the moment a holder is created; all holders share
        // one view type.
        if(items.size() == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item_single_ticker_bar, parent, false);
            // Stored for onBindViewHolder's string lookups; a holder is always created before it
            // is bound, so the field is set by then.
            context = parent.getContext();
            view.getLayoutParams().width = itemWidth;
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_item_ticker_bar, parent, false);
            context = parent.getContext();
            view.getLayoutParams().width = itemWidth;
        }
        return new TickerViewHolder(view);
    }
}
