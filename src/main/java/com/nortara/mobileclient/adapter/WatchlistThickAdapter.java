/*
 * Binds each Quote to a newly inflated thick watchlist row showing the symbol or logo, the
 * description, bid, ask, last price and a single switchable cell whose content follows the host
 * fragment's static columnLayout. Binding runs in this order: description and symbol colour,
 * flashes for changed bid, ask and last price, logo or symbol, then the price format and prices,
 * and finally the switchable cell and its title on the host. A tap on that cell's container calls
 * the host's cycleColumnLayout. Binding stops at the first exception, which is printed, and the
 * row is returned as filled so far.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.constants.AppConfig;
import com.nortara.mobileclient.fragment.WatchListFragment;
import com.nortara.mobileclient.model.Quote;
import com.nortara.mobileclient.settings.PreferenceStore;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.AnimationEndListener;
import com.nortara.mobileclient.uitility.FadeAnimations;
import com.nortara.mobileclient.uitility.GlideManager;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter for thick watchlist rows. A single cell shows the column chosen by columnLayout
 * (0–4), and the host fragment holds that column's title.
 */
public class WatchlistThickAdapter extends ArrayAdapter<Quote> {
    private final Context context;
    /**
     * This is the same list object passed to the superclass, and getItem and getCount read it
     * directly, so the caller's later changes to it are visible.
     */
    private final ArrayList<Quote> items;
    /**
     * Looked up under WatchlistAdapter's key, and it must supply both "tvSymbol" and
     * "noChangeColorBg". A missing key unboxes null and aborts binding through getView's catch.
     */
    private HashMap<String, Integer> styleIds;
    private boolean highlightYellow;
    /**
     * Reassigned on every getView, so it holds only the format of the row bound most recently.
     */
    private DecimalFormat priceFormat;
    private HashMap<String, String> tickerFormats;
    private WatchListFragment host;
    /**
     * True when the constructor's int argument was 0, which forces the fixed "100" format. It is
     * independent of host.isCompactMode, which this adapter never reads.
     */
    private boolean compact;

    /**
     * A compact argument of 0 makes every row use the fixed "100" format. Any other value uses the
     * per-ticker pattern from formats, keyed by the quote's tickerId.
     */
    public WatchlistThickAdapter(WatchListFragment host, Context context, ArrayList<Quote> objects, HashMap<String, String> formats, int compact) {
        super(context, R.layout.watchlist_thickrow, objects);
        this.context = context;
        this.host = host;
        this.items = objects;
        this.compact = (compact == 0);

        // Shares the theme colours registered for the watchlist adapter
        styleIds = ThemeColorMaps.getInstance().getThemeMaps(context).get(WatchlistAdapter.class);
        // Read once here, so a later change to the preference applies only to adapters created
        // afterwards.
        highlightYellow = PreferenceStore.getInstance().getBlinkingColor(context);
        this.tickerFormats = formats;
    }

    /**
     * Picks the background by sign: -2 gives red, 0.75 gives green, and 0 or NaN gives the theme's
     * neutral colour, because neither compares below or above zero.
     */
    private void setChangeBackground(TextView tv, double change) {
        int bgRes;

        if (change < 0) {
            bgRes = context.getResources().getColor(R.color.gainerLosersRed);
        } else {
            if (!(change > 0)) {
                bgRes = ContextCompat.getColor(context, styleIds.get("noChangeColorBg"));
            } else {
                bgRes = context.getResources().getColor(R.color.gainerLosersGreen);
            }
        }
        tv.setBackgroundColor(bgRes);

    }

    /**
     * Only a non-zero value sets white text. A zero value keeps whatever colour the view already
     * has.
     */
    private void setChangeTextColor(TextView tv, double change) {
        if (change != 0) {
            tv.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public Quote getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return items.get(0);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        rowView = inflater.inflate(R.layout.watchlist_thickrow, parent, false);

        // Any exception below, such as a non-numeric price or a missing theme key, ends binding
        // where it occurs, and the partly filled row is still returned.
        try {
            final ThickRowHolder holder = new ThickRowHolder();
            holder.logo = (ImageView) rowView.findViewById(R.id.imgSymbolLogo);
            holder.symbol = (TextView) rowView.findViewById(R.id.tvSymbol);
            holder.description = (TextView) rowView.findViewById(R.id.tvDesc);
            holder.askPrice = (TextView) rowView.findViewById(R.id.askPrice);
            holder.lastPrice = (TextView) rowView.findViewById(R.id.tvLastPrice);
            holder.bidPrice = (TextView) rowView.findViewById(R.id.bidPrice);
            holder.change = (TextView) rowView.findViewById(R.id.tvChange);
            holder.changeLayout = (LinearLayout) rowView.findViewById(R.id.change_layout);
            holder.bidFrame = (FrameLayout) rowView.findViewById(R.id.bidFrame);
            holder.askFrame = (FrameLayout) rowView.findViewById(R.id.askFrame);
            holder.lastPriceFrame = (FrameLayout) rowView.findViewById(R.id.lastPriceFrame);

            Quote quote = getItem(position);
            // The listener is attached before the null check, so even a row with no quote advances
            // the host's columnLayout when tapped.
            holder.changeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.cycleColumnLayout();
                }
            });

            // getItem yields null only if the list itself holds a null element. Such a row is
            // returned inflated but unbound.
            if (quote != null) {
                holder.description.setText(quote.description);
                // A missing "tvSymbol" key fails here, before any flash or price is applied.
                holder.symbol.setTextColor(ContextCompat.getColor(context, styleIds.get("tvSymbol")));

                // A bid flash needs both the bid-changed flag and a bid other than the marketType
                // text. The colour is set, fadeOut starts, and the callback then starts fadeIn and
                // sets colour 0, which is transparent.
                if (quote.bidChanged && !quote.bidPrice.equals(AppConfig.marketType)) {
                    holder.bidFlash = new FadeAnimations(context, new AnimationEndListener() {
                        @Override
                        public void onAnimationFinished() {
                            holder.bidFrame.startAnimation(holder.bidFlash.fadeIn);
                            holder.bidFrame.setBackgroundColor(0);
                        }
                    });

                    // The yellow preference overrides direction. Otherwise bidUp chooses green and
                    // anything else chooses red.
                    if (highlightYellow) {
                        holder.bidFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersYellow));
                    } else if (quote.bidUp) {
                        holder.bidFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersGreen));
                    } else {
                        holder.bidFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersRed));
                    }
                    holder.bidFrame.startAnimation(holder.bidFlash.fadeOut);
                }

                // The ask uses the same sequence as the bid, driven by askChanged and askUp.
                if (quote.askChanged && !quote.askPrice.equals(AppConfig.marketType)) {
                    holder.askFlash = new FadeAnimations(context, new AnimationEndListener() {
                        @Override
                        public void onAnimationFinished() {
                            holder.askFrame.startAnimation(holder.askFlash.fadeIn);
                            holder.askFrame.setBackgroundColor(0);
                        }
                    });
                    if (highlightYellow) {
                        holder.askFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersYellow));
                    } else if (quote.askUp) {
                        holder.askFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersGreen));
                    } else {
                        holder.askFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersRed));
                    }
                    holder.askFrame.startAnimation(holder.askFlash.fadeOut);
                }
                //LAST PRICE FLASH
                if (quote.lastPriceChanged) {
                    // This flash has no marketType check. lastPrice is only parsed further down,
                    // so a non-numeric last price still flashes, but binding then stops at that
                    // parse.
                    holder.lastPriceFlash = new FadeAnimations(context, new AnimationEndListener() {
                        @Override
                        public void onAnimationFinished() {
                            holder.lastPriceFrame.startAnimation(holder.lastPriceFlash.fadeIn);
                            holder.lastPriceFrame.setBackgroundColor(0);
                        }

                    });

                    if (highlightYellow) {
                        holder.lastPriceFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersYellow));
                    } else if (quote.lastPriceUp) {
                        holder.lastPriceFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersGreen));
                    } else {
                        holder.lastPriceFrame.setBackgroundColor(context.getResources().getColor
                                (R.color.gainerLosersRed));
                    }
                    holder.lastPriceFrame.startAnimation(holder.lastPriceFlash.fadeOut);
                }//End of last price

                // The logo URL is the account endpoint plus the quote's tickerId, with the
                // launcher icon as the placeholder. The symbol text is hidden while the logo is
                // shown.
                if (host.showSecurityDetails) {
                    GlideManager.getRequestManager(context).load(NortaRa.getInstance().getAccount().getEndpoint() + "/API/TickerLogo.php?tickerId=" + quote.tickerId).placeholder(R.drawable.ic_launcher).into(holder.logo);

                    holder.symbol.setVisibility(View.GONE);
                    holder.logo.setVisibility(View.VISIBLE);
                } else {
                    holder.logo.setVisibility(View.GONE);
                    holder.symbol.setVisibility(View.VISIBLE);
                    holder.symbol.setText(quote.symbol);
                }

                // Fixed-format mode wins over per-ticker patterns. A ticker missing from formats
                // also falls back to "100".
                if (compact) {
                    priceFormat = MiscUtils.createDecimalFormat("100");
                } else if (tickerFormats.containsKey(quote.tickerId)) {
                    priceFormat = MiscUtils.createDecimalFormat(tickerFormats.get(quote.tickerId));
                } else {
                    priceFormat = MiscUtils.createDecimalFormat("100");
                }

                // Symbols without "^" fill bid and ask. A price that parses to 0 is written as an
                // empty string, and the marketType text is shown as is. Symbols with "^" leave
                // both cells at the layout default.
                if (!quote.symbol.contains("^")) {
                    if (!quote.askPrice.equals(AppConfig.marketType)) {
                        if (Double.parseDouble(quote.askPrice) == 0) {
                            holder.askPrice.setText("");
                        } else {
                            holder.askPrice.setText(priceFormat.format(Double.parseDouble(quote.askPrice)));
                        }
                    } else {
                        holder.askPrice.setText(AppConfig.marketType);
                    }

                    if (!quote.bidPrice.equals(AppConfig.marketType)) {
                        if (Double.parseDouble(quote.bidPrice) == 0) {
                            holder.bidPrice.setText("");
                        } else {
                            holder.bidPrice.setText(priceFormat.format(Double.parseDouble(quote.bidPrice)));
                        }
                    } else {
                        holder.bidPrice.setText(AppConfig.marketType);
                    }
                }
                // Last price uses the chosen format for every symbol, including those with "^".
                // For example, when compact is true, every row formats it with the "100" pattern
                // whatever the formats map holds.
                holder.lastPrice.setText(priceFormat.format(Double.parseDouble(quote.lastPrice)));

                // Both values are parsed before the switch, so a non-numeric change or
                // changePercent ends binding even when the selected column is volume, gain or
                // currency.
                double changeValue = Double.parseDouble(quote.change);
                double changePercent = Double.parseDouble(quote.changePercent);

                // columnLayout is static and shared by all rows, and each row rewrites the host's
                // title. Values outside 0–4 leave both the cell and the title unchanged.
                switch (WatchListFragment.columnLayout) {
                    // The change column shows the raw string, with its colours chosen by the sign
                    // of changeValue.
                    case 0: //This is CHANGE
                        host.watchListChangeText.setText(context.getString(R.string.change));
                        setChangeTextColor(holder.change, changeValue);
                        setChangeBackground(holder.change, changeValue);
                        holder.change.setText(quote.change);
                        break;
                    // Volume uses no sign colouring, so the cell keeps the layout's background and
                    // text colour.
                    case 1: //This is VOLUME
                        host.watchListChangeText.setText(context.getString(R.string.volume));
                        holder.change.setText(MiscUtils.
                                formatCompact(Double.parseDouble(quote.volume), 0));
                        break;
                    // The title is the change string followed by the percent-symbol string. The
                    // value is reformatted with the "3" pattern and a "%" is appended, with
                    // colours chosen by its sign.
                    case 2: //This is PERCENTCHANGE
                        host.watchListChangeText.setText(context.getString(R.string.change) + context.getString(R.string.percent_symbol));
                        setChangeTextColor(holder.change, changePercent);
                        setChangeBackground(holder.change, changePercent);
                        holder.change.setText(MiscUtils.createDecimalFormat("3").format
                                (changePercent)+"%");
                        break;
                    // Value gain is compacted with the same formatCompact call and second argument
                    // as volume.
                    case 3: //This is GAIN
                        host.watchListChangeText.setText(context.getString(R.string.value_gain));
                        holder.change.setText(MiscUtils.
                                formatCompact(Double.parseDouble(quote.valueGain), 0));
                        break;
                    // Currency is shown as the raw string without parsing.
                    case 4: //This is CURRENCY
                        host.watchListChangeText.setText(R.string.currency);
                        holder.change.setText(quote.currency);
                        break;
                }
            }
        } catch (Exception e) {
            // The exception is only printed, and the row is returned regardless.
            e.printStackTrace();
        }

        return rowView;
    }

    /**
     * Lives for one getView call and is not attached to the row view. Its change cell also serves
     * as the switchable column cell.
     */
    private static class ThickRowHolder {
        FrameLayout bidFrame;
        FrameLayout askFrame;
        FrameLayout lastPriceFrame;
        // Each flash keeps its own animations, which its fade-out callback reads later.
        FadeAnimations bidFlash, askFlash, lastPriceFlash;
        TextView askPrice;
        TextView bidPrice;
        ImageView logo;
        TextView description;
        TextView symbol;
        TextView lastPrice;
        TextView change;
        LinearLayout changeLayout;
    }
}
