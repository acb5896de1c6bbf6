/*
 * Builds one watchlist row per Quote for a list view. getView inflates a fresh row, starts colour
 * flashes for changed bid, ask and last prices, picks a price format per ticker, and fills the
 * change column chosen by the fragment's static column layout. The adapter holds the fragment so a
 * tap on the change cell can call its cycleColumnLayout, and each drawn row also rewrites the
 * fragment's shared column header. Colours come from the theme map and blink preference read once
 * in the constructor.
 */
package com.nortara.mobileclient.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.nortara.mobileclient.activity.ActivityHome;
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
 * Adapter over the caller's Quote list. Each row flashes its bid, ask and last-price frames when
 * the quote's change flags are set, and fills the change column according to
 * WatchListFragment.columnLayout.
 */
public class WatchlistAdapter extends ArrayAdapter<Quote> {

  /**
   * Built anew in every getView call, so it is never stored as a tag or reused.
   */
  private static class ViewHolder {
    TextView symbolText;
    ImageView logoImage;
    TextView lastPriceText;
    TextView bidPriceText;
    TextView askPriceText;
    TextView changeText;
    LinearLayout changeLayout;
    FrameLayout bidFrame;
    FrameLayout askFrame;
    FrameLayout lastPriceFrame;
    // Each flash keeps its own animations, which its fade-out callback reads later.
    FadeAnimations bidFlash, askFlash, lastPriceFlash;
  }

  /**
   * Read once at construction; when true every flash is yellow whatever the direction, so a later
   * preference change takes effect only in a new adapter.
   */
  private boolean highlightYellow;
  private final ArrayList<Quote> items;
  private final Context context;
  private WatchListFragment watchlistFragment;
  private boolean compact = false;
  private DecimalFormat priceFormat;
  /**
   * Theme colours keyed by name for this adapter class; the values are colour resource ids,
   * resolved through ContextCompat where used.
   */
  private HashMap<String, Integer> colorMap;
  /**
   * Maps tickerId to the pattern passed to MiscUtils.createDecimalFormat; tickers missing from it
   * fall back to "100".
   */
  private HashMap<String, String> tickerFormats;


  public WatchlistAdapter(
    WatchListFragment watchListFragment,
    Context context, ArrayList<Quote> items,
    HashMap<String, String> formats,
    int compact) {
    super(context, R.layout.watchlist_thinrow, items);
    this.context = context;
    watchlistFragment = watchListFragment;
    this.items = items;
    // Only an argument of 0 turns compact mode on; any other value, such as 1, leaves it off.
    // Compact rows use the "100" format for every ticker.
    if (compact == 0) {
      this.compact = true;
    }
    // colorMap must hold the keys tvSymbol and noChangeColorBg; a missing key unboxes null and
    // throws, which getView's catch turns into a partly filled row.
    this.colorMap =
        ThemeColorMaps.getInstance().getThemeMaps(context).get
        (WatchlistAdapter.class);
    tickerFormats = formats;
    highlightYellow = PreferenceStore.getInstance().getBlinkingColor(context);
  }

  /**
   * Background follows the sign of d: for example -0.42 gives the red colour, 1.5 the green one,
   * and 0 the theme's noChangeColorBg. NaN fails both comparisons and also takes the theme colour.
   */
  private void setChangeBackground(TextView changeText, double d) {
    int resourceId;
    if (d<0) {
      resourceId=context.getResources().
        getColor(R.color.gainerLosersRed);
    } else if (d > 0){
      resourceId=context.getResources().
        getColor(R.color.gainerLosersGreen);
    } else {
      // The map holds a resource id, so the next line resolves it to a colour value before use.
      resourceId = colorMap.get("noChangeColorBg");
      resourceId = ContextCompat.getColor(context, resourceId);
    }
    changeText.setBackgroundColor(resourceId);
  }

  /**
   * Only a nonzero value sets white text; at zero the text keeps the colour the layout gave it.
   */
  private void setChangeTextColor(TextView changeText, double d) {
    int resourceId;
    if (d!=0) {
      resourceId=context.getResources().getColor(R.color.white);
      changeText.setTextColor(resourceId);
    }
  }

  @Override
  public Quote getItem(int index) {
    // An index outside the list falls back to the first quote; on an empty list that second get
    // throws as well.
    try {
      return items.get(index);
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
  public View getView(int position,View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    Double price;
    Double change;

    // convertView is ignored and a new row is inflated on every call, so no holder or flash state
    // carries over from a recycled view.
    convertView = inflater.inflate(
      R.layout.watchlist_thinrow, parent, false);

    // Any exception below, such as a number that fails to parse or a missing colour key, is
    // printed and stops the filling; the row as filled so far is still returned.
    try {
      final ViewHolder holder = new ViewHolder();
      holder.logoImage = (ImageView)
        convertView.findViewById(R.id.imgSymbolLogo);
      holder.symbolText = (TextView)
        convertView.findViewById(R.id.tvSymbol);
      holder.askPriceText = (TextView)
        convertView.findViewById(R.id.askPrice);
      holder.lastPriceText = (TextView)
        convertView.findViewById(R.id.tvLastPrice);
      holder.bidPriceText = (TextView)
        convertView.findViewById(R.id.bidPrice);
      holder.changeText = (TextView)
        convertView.findViewById(R.id.tvChange);
      holder.changeLayout = (LinearLayout)
        convertView.findViewById(R.id.change_layout);
      holder.bidFrame = (FrameLayout)
        convertView.findViewById(R.id.bidFrame);
      holder.askFrame = (FrameLayout)
        convertView.findViewById(R.id.askFrame);
      holder.lastPriceFrame = (FrameLayout)
        convertView.findViewById(R.id.lastPriceFrame);

      final Quote assetInfo = getItem(position);
      // Tapping the change cell hands off to the fragment's cycleColumnLayout.
      holder.changeLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          watchlistFragment.cycleColumnLayout();
        }
      });
      if (assetInfo != null) {
        holder.symbolText.setTextColor(ContextCompat.
          getColor(context, colorMap.get("tvSymbol")));
        // A bid equal to AppConfig.marketType is text, not a number, and gets no flash. The
        // FadeAnimations object is stored in the holder before its listener runs, because when
        // fadeOut ends the listener reads holder.bidFlash.fadeIn and then clears the highlight to
        // transparent.
        if (assetInfo.bidChanged && !assetInfo.bidPrice.equals(AppConfig.marketType)) {
          holder.bidFlash = new
            FadeAnimations(context, new AnimationEndListener() {

            @Override
            public void onAnimationFinished() {
              holder.bidFrame.startAnimation(holder.bidFlash.fadeIn);
              holder.bidFrame.setBackgroundColor(Color.TRANSPARENT);
            }
          });
          // The yellow preference wins over direction; otherwise bidUp picks green and its absence
          // picks red.
          if (this.highlightYellow)
            { holder.bidFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersYellow));}
          else if (assetInfo.bidUp)
            { holder.bidFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersGreen));}
          else
            { holder.bidFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersRed));}
          holder.bidFrame.startAnimation(holder.bidFlash.fadeOut);
        }

        // Same flash sequence as the bid frame, driven by askChanged and askUp.
        if (assetInfo.askChanged && !assetInfo.askPrice.equals(AppConfig.marketType)) {
          holder.askFlash = new
          FadeAnimations(context, new AnimationEndListener() {

            @Override
            public void onAnimationFinished() {
              holder.askFrame.startAnimation(holder.askFlash.fadeIn);
              holder.askFrame.setBackgroundColor(Color.TRANSPARENT);
            }
          });

          if (this.highlightYellow)
            { holder.askFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersYellow));}
          else if (assetInfo.askUp)
            { holder.askFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersGreen));}
          else
            { holder.askFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersRed));}
          holder.askFrame.startAnimation(holder.askFlash.fadeOut);
        }

        // Unlike bid and ask, the last price flashes with no marketType check.
        if (assetInfo.lastPriceChanged) {
          holder.lastPriceFlash = new
          FadeAnimations(context, new AnimationEndListener() {

            @Override
            public void onAnimationFinished() {
              holder.lastPriceFrame.startAnimation(holder.lastPriceFlash.fadeIn);
              holder.lastPriceFrame.setBackgroundColor(Color.TRANSPARENT);
            }
          });

          // Colour choice as for bid. The fade-out below is posted through runOnUiThread on
          // context cast to ActivityHome; any other context type throws ClassCastException, which
          // the outer catch swallows, so the frame keeps its highlight and the rest of the row
          // stays unfilled.
          if (this.highlightYellow)
            { holder.lastPriceFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersYellow));}
          else if (assetInfo.lastPriceUp)
            { holder.lastPriceFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersGreen));}
          else
            { holder.lastPriceFrame.setBackgroundColor(context.getResources().
                getColor(R.color.gainerLosersRed));}

          ((ActivityHome) context).runOnUiThread(new Runnable()
          {
            @Override
            public void run() {
              holder.lastPriceFrame.startAnimation(holder.lastPriceFlash.fadeOut);
            }
          });
        }

        // With showSecurityDetails set, the symbol text is hidden and the logo is loaded through
        // Glide from a URL built from the account endpoint and tickerId, showing the launcher icon
        // while loading and on failure.
        if (watchlistFragment.showSecurityDetails) {
          GlideManager.getRequestManager(context).
            load(NortaRa.getInstance().getAccount().getEndpoint() +
            "/API/TickerLogo.php?tickerId=" + assetInfo.tickerId)
            .placeholder(R.drawable.ic_launcher)
            .error(R.drawable.ic_launcher)
            .into(holder.logoImage);
          holder.symbolText.setVisibility(View.GONE);
          holder.logoImage.setVisibility(View.VISIBLE);
        } else {
          holder.symbolText.setVisibility(View.VISIBLE);
          holder.logoImage.setVisibility(View.GONE);
          holder.symbolText.setText(assetInfo.symbol);
        }

        // Example: with compact off and tickerFormats holding a pattern for this tickerId, that
        // pattern formats all three prices; otherwise "100" is used.
        if (compact) {
          priceFormat = MiscUtils.createDecimalFormat("100");
        } else {
          if (tickerFormats.containsKey(assetInfo.tickerId)) {
            priceFormat =
              MiscUtils.createDecimalFormat(
                tickerFormats.get(assetInfo.tickerId));
          } else {
            priceFormat = MiscUtils.createDecimalFormat("100");
          }
        }


        // Symbols containing ^ skip bid and ask, leaving those cells as the layout inflated them.
        if (!assetInfo.symbol.contains("^")) {
          if (!assetInfo.askPrice.equals(AppConfig.marketType)) {
            price = Double.parseDouble(assetInfo.askPrice);
            // A zero price also leaves the cell unset rather than showing a formatted zero.
            if (price != 0) {
              holder.askPriceText.setText(priceFormat.format(price));
            }
          } else {
            holder.askPriceText.setText(AppConfig.marketType);
          }

          if (!assetInfo.bidPrice.equals(AppConfig.marketType)) {
            price = Double.parseDouble(assetInfo.bidPrice);
            if (price != 0) {
              holder.bidPriceText.setText(priceFormat.format(price));
            }
          } else {
            holder.bidPriceText.setText(AppConfig.marketType);
          }
        }

        // lastPrice is parsed with no marketType check, so a non-numeric value throws here and the
        // change column is left unfilled.
        holder.lastPriceText.setText(priceFormat.
          format(Double.parseDouble(assetInfo.lastPrice)));
        // change holds the absolute change and changePercent the percent. Cases 0 and 2
        // colour the cell by the sign of each.
        change = Double.parseDouble(assetInfo.change);
        // Parsed before the switch even for layouts that never show it, so a bad changePercent
        // stops every layout.
        double changePercent = Double.parseDouble(assetInfo.changePercent);
        // columnLayout is static. Each row also rewrites the fragment's shared header label. Values
        // outside 0 to 4 leave the change cell empty, and cases 1, 3 and 4 apply no colouring.
        switch (WatchListFragment.columnLayout) {
          case 0:
            watchlistFragment.watchListChangeText.
              setText(context.getString(R.string.change));
            setChangeTextColor(holder.changeText, change);
            setChangeBackground(holder.changeText, change);
            holder.changeText.setText(assetInfo.change);
            break;
          case 1:
            watchlistFragment.watchListChangeText.
              setText(context.getString(R.string.volume));
            holder.changeText.
              setText(MiscUtils.formatCompact(
                Double.parseDouble(assetInfo.volume), 0));
            break;
          case 2:
            watchlistFragment.watchListChangeText.
              setText(context.getString(R.string.change) +
                context.getString(R.string.percent_symbol));
            setChangeTextColor(holder.changeText, changePercent);
            setChangeBackground(holder.changeText, changePercent);
            // The percent is formatted with pattern "3" and a literal % appended, while its colour
            // follows the parsed changePercent.
            holder.changeText.setText(MiscUtils.createDecimalFormat("3").
                format(Double.parseDouble(assetInfo.changePercent)) + "%");
            break;
          case 3:
            watchlistFragment.watchListChangeText.
              setText(context.getString(R.string.value_gain));
            holder.changeText.setText(MiscUtils.formatCompact
                (Double.parseDouble(assetInfo.valueGain), 0));
            break;
          case 4:
            watchlistFragment.watchListChangeText.
              setText(R.string.currency);
            holder.changeText.setText(assetInfo.currency);
            break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return convertView;
  }
}
