/*
 * Binds each Quote to a newly inflated landscape watchlist row showing the symbol or logo, the
 * description, bid, ask, last price, change, change percent and one extra column chosen by the
 * host fragment's static columnLayout. Each row picks its own DecimalFormat, either from the
 * per-ticker patterns or the fixed "100" pattern, before any price is written. When the quote
 * flags a bid, ask or last-price change, that cell's background is coloured, fades out, then fades
 * back in with the colour cleared. The host fragment supplies the display flags and the extra
 * column's title view, and a tap on the volume cell calls its cycleColumnLayout. Any exception
 * during binding is printed, and the partly filled row is still returned.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class WatchlistLandscapeAdapter extends ArrayAdapter<Quote> {
    private Context context;
    /**
     * This is the same list object handed to the superclass, and getItem and getCount read it
     * directly, so changes the caller makes to that list are seen by the next getCount or getView.
     */
    private ArrayList<Quote> items;
    /**
     * Theme colour resource ids registered for this class. setChangeBackground looks up
     * "noChangeColorBg", and a missing key unboxes null and throws, which getView's catch absorbs.
     */
    private HashMap<String, Integer> styleIds;
    /**
     * Read once in the constructor, so a later change to the blinking-colour preference only
     * reaches adapters built afterwards.
     */
    private boolean highlightYellow;
    private HashMap<String, String> tickerFormats;
    /**
     * Reassigned at the start of every getView, so it only holds the format of the row bound most
     * recently.
     */
    private DecimalFormat priceFormat;
    /**
     * The fragment read for isCompactMode, showSecurityDetails and the extra column's title view,
     * and called back on a volume tap.
     */
    private WatchListFragment host;
    private boolean roundPrices;

    /**
     * A roundPrices argument of 0 makes every row use the fixed "100" format. Any other value uses
     * the per-ticker pattern from formats, keyed by the quote's tickerId.
     */
    public WatchlistLandscapeAdapter(Context context, ArrayList<Quote> objects, HashMap<String, String> formats, int roundPrices, WatchListFragment host) {
        super(context, R.layout.watchlist_landscape_adapter, objects);
        this.context = context;
        this.host = host;
        this.items = objects;
        this.roundPrices = roundPrices == 0;

        // This class's entry in the theme maps must provide "noChangeColorBg" for rows whose
        // change is exactly zero.
        styleIds = ThemeColorMaps.getInstance().getThemeMaps(context).get(WatchlistLandscapeAdapter.class);
        highlightYellow = PreferenceStore.getInstance().getBlinkingColor(context);
        this.tickerFormats = formats;
    }

    /**
     * Picks the background by sign: -0.5 gives red, 1.2 gives green, and 0 gives the theme's
     * neutral colour. NaN is neither below nor above zero, so it also falls to the neutral colour.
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
     * Only a non-zero value turns the text white. A zero value keeps whatever text colour the
     * layout gives, because nothing is set.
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
        rowView = inflater.inflate(R.layout.watchlist_landscape_adapter, parent, false);

        // A non-numeric price string or a missing theme key stops binding at the point of failure.
        // The catch below then returns the row with whatever was set before that point.
        try {
            LandscapeRowHolder holder = new LandscapeRowHolder();
            holder.logo = (ImageView) rowView.findViewById(R.id.imgSymbolLogo);
            holder.symbol = (TextView) rowView.findViewById(R.id.symbol);
            holder.description = (TextView) rowView.findViewById(R.id.tvDesc);
            holder.askPrice = (TextView) rowView.findViewById(R.id.askPrice);
            holder.bidPrice = (TextView) rowView.findViewById(R.id.bidPrice);

            holder.lastPrice = (TextView) rowView.findViewById(R.id.tvLastPrice);
            holder.change = (TextView) rowView.findViewById(R.id.tvChange);
            holder.changePercent = (TextView) rowView.findViewById(R.id.tvChangePercent);
            holder.volume = (TextView) rowView.findViewById(R.id.tvVolume);
            holder.bidFrame = (FrameLayout) rowView.findViewById(R.id.bidFrame);
            holder.askFrame = (FrameLayout) rowView.findViewById(R.id.askFrame);
            holder.lastPriceFrame = (FrameLayout) rowView.findViewById(R.id.lastPriceFrame);
            holder.logoFrame = (FrameLayout) rowView.findViewById(R.id.frameLayoutSymbolAndLogo);

            Quote quote = getItem(position);

            // Fixed-format mode overrides any per-ticker pattern. Tickers without an entry in
            // formats also get the fixed format.
            if (roundPrices) {
                priceFormat = MiscUtils.createDecimalFormat("100");
            } else if (tickerFormats.containsKey(getItem(position).tickerId)) {
                priceFormat = MiscUtils.createDecimalFormat(tickerFormats.get(getItem(position).tickerId));
            } else {
                priceFormat = MiscUtils.createDecimalFormat("100");
            }

            // Symbols containing "^" get only their symbol text here, and their bid and ask cells
            // keep the layout's default text.
            if (quote.symbol.contains("^")) {
                holder.symbol.setText(quote.symbol);
            } else {
                holder.symbol.setText(quote.symbol);
                // A price equal to AppConfig.marketType is shown as that text, so the comparison
                // must come before parsing. A price that parses to 0 leaves the cell untouched
                // instead of showing a zero.
                if (!quote.askPrice.equals(AppConfig.marketType)) {
                    if (Double.parseDouble(quote.askPrice) != 0) {
                        holder.askPrice.setText(priceFormat.format(Double.parseDouble(quote.askPrice)));
                    }
                } else {
                    holder.askPrice.setText(AppConfig.marketType);
                }

                if (!quote.bidPrice.equals(AppConfig.marketType)) {
                    if (Double.parseDouble(quote.bidPrice) != 0) {
                        holder.bidPrice.setText(priceFormat.format(Double.parseDouble(quote.bidPrice)));
                    }
                } else {
                    holder.bidPrice.setText(AppConfig.marketType);
                }
            }

            // Compact mode gives the symbol-and-logo frame the landscape_thik_height dimension and
            // shows the description. Otherwise the frame uses the thin height and the description
            // is hidden. The params are edited in place before the new row is first laid out, so
            // no setLayoutParams call is needed.
            ViewGroup.LayoutParams params = holder.logoFrame.getLayoutParams();
            if (host.isCompactMode) {
                params.height = (int) context.getResources().getDimension(R.dimen.landscape_thik_height);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                params.height = (int) context.getResources().getDimension(R.dimen.landscape_thin_height);
                holder.description.setVisibility(View.GONE);
            }

            // Change and change percent are each parsed twice, once to choose the background and
            // once to choose the text colour. The change cell then shows the raw string as
            // received, while the percent is reformatted with the "3" pattern.
            setChangeBackground(holder.change, Double.parseDouble(quote.change));
            setChangeTextColor(holder.change, Double.parseDouble(quote.change));
            setChangeBackground(holder.changePercent, Double.parseDouble(quote.changePercent));
            setChangeTextColor(holder.changePercent, Double.parseDouble(quote.changePercent));
            holder.description.setText(quote.description);
            holder.lastPrice.setText(priceFormat.format(Double.parseDouble(quote.lastPrice)));
            holder.change.setText(quote.change);
            holder.changePercent.setText(MiscUtils.createDecimalFormat("3").format
                    (Double.parseDouble(quote.changePercent)));
            // This is set here as well as in the switch below, so a columnLayout outside 0–2 still
            // shows volume.
            holder.volume.setText(MiscUtils.
                    formatCompact(Double.parseDouble(quote.volume), 0));
            // A tap on the volume cell asks the host to advance columnLayout, and this adapter
            // shows the new column on the next getView calls.
            holder.volume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.cycleColumnLayout();
                }
            });

            // A bid flash runs only when the quote flags a bid change and the bid is not the
            // marketType text. The colour is set first and then fadeOut starts. When fadeOut ends,
            // the callback starts fadeIn and sets colour 0, which is fully transparent ARGB.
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

            // The ask uses the same flash sequence as the bid, driven by askChanged and askUp.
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
            // The logo URL is built from the account endpoint and the quote's tickerId, and the
            // launcher icon shows until the image arrives. The symbol text is hidden while the
            // logo is visible.
            if (host.showSecurityDetails) {
                GlideManager.getRequestManager(context).load(NortaRa.getInstance().getAccount().getEndpoint() + "/API/TickerLogo.php?tickerId=" + quote.tickerId).placeholder(R.drawable.ic_launcher).into(holder.logo);
                holder.symbol.setVisibility(View.GONE);
                holder.logo.setVisibility(View.VISIBLE);
            } else {
                holder.symbol.setVisibility(View.VISIBLE);
                holder.logo.setVisibility(View.GONE);
                holder.symbol.setText(quote.symbol);
            }

            //LAST PRICE FLASH
            if (quote.lastPriceChanged) {
                // Unlike bid and ask, the last-price flash has no marketType check. lastPrice was
                // already parsed above, and a non-numeric value would have ended binding before
                // this point.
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

            //Set the column layout
            switch (WatchListFragment.columnLayout) {
                // Each bound row rewrites the host's single title view, so the title shown matches
                // the column of the row bound last. All rows read the same static columnLayout, so
                // in practice they agree.
                case 0: //This is VOLUME
                    host.volumeTitleLandscape.setText(context.getString(R.string.volume));
                    holder.volume.setText(MiscUtils.
                            formatCompact(Double.parseDouble(quote.volume), 0));
                    break;
                // Value gain is compacted with the same formatCompact call and second argument as
                // volume.
                case 1: //This is GAIN
                    host.volumeTitleLandscape.setText(context.getString(R.string.value_gain));
                    holder.volume.setText(MiscUtils.
                            formatCompact(Double.parseDouble(quote.valueGain), 0));
                    break;
                case 2: //This is CURRENCY
                    // Currency is shown as the raw string with no parsing, so this column cannot
                    // fail on a non-numeric value.
                    host.volumeTitleLandscape.setText(R.string.currency);
                    holder.volume.setText(quote.currency);
                    break;

            }//End of column layout
        } catch (Exception e) {
            // The exception is only printed, and the caller still receives the row.
            e.printStackTrace();
        }

        return rowView;
    }


    /**
     * Lives only for one getView call. It is not attached to the row view, so nothing carries over
     * between rows.
     */
    static class LandscapeRowHolder {
        FrameLayout bidFrame;
        FrameLayout askFrame;
        FrameLayout lastPriceFrame;
        /**
         * Its height switches between the thick and thin dimensions according to
         * host.isCompactMode.
         */
        FrameLayout logoFrame;
        // Each flash keeps its own animations, which its fade-out callback reads later.
        FadeAnimations bidFlash, askFlash, lastPriceFlash;
        TextView askPrice;
        TextView bidPrice;
        ImageView logo;
        TextView description;
        TextView symbol;
        TextView lastPrice;
        TextView change;
        TextView changePercent;
        TextView volume;
    }
}
