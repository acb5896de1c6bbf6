/*
 * Shows a quote overview for one ticker: a chart page in a WebView above a list of labelled quote
 * fields that refreshes on a timer. onCreateView builds the views, loads the chart and creates a
 * five-second CountDownTimer whose onFinish starts a QuoteLoadTask. Each task fetches the ticker
 * info XML on a background thread, then on the main thread refills the shared items list, binds or
 * notifies the OverviewAdapter and restarts the timer, so polling runs as a chain of timer and
 * task. onResume starts the chain and onPause cancels the task and timer, while PageClient and the
 * loadFailed flag decide whether the progress bar, the chart or the error panel is visible. The
 * hosting activity must be an ActivityNewQuote, whose tickerId is read and whose indexFlag and
 * static marketId are written here.
 */
package com.nortara.mobileclient.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.adapter.OverviewAdapter;
import com.nortara.mobileclient.model.InfoItem;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.theme.ThemeHelper;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as its own click listener, so the reload button found in bindViews is handled by onClick.
 */
public class OverviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Only logs the default locale's language code; view and client setup waits for onCreateView.
     */
    public OverviewFragment() {
        Locale locale = Locale.getDefault();
        Log.e(OverviewFragment.class.getSimpleName(), locale.getLanguage());
    }

    TextView messageView;
    FrameLayout rootLayout;
    View overviewView;
    /**
     * OverviewAdapter and list in which we populate data.
     */
    OverviewAdapter adapter;
    ListView overviewList;
    /**
     * The same list object is handed to OverviewAdapter and then cleared and refilled in place by
     * each task, so notifyDataSetChanged shows the new rows without a new adapter.
     */
    ArrayList<InfoItem> items = new ArrayList<InfoItem>();
    private static final String TAG = OverviewFragment.class.getSimpleName();
    /**
     * Last values read from a response; they are written on the main thread in onPostExecute while
     * the rows are built.
     */
    String symbol, description, expiryDate, lastPrice, change, chartUrl;
    String changePercent;
    /**
     * integerPart holds the result of the latest toWholePart call.
     */
    String bid, contractSize, initialMargin, integerPart;
    ApiClient networkClient;
    DecimalFormat priceFormat;
    DecimalFormat volumeFormat;
    DecimalFormat changeFormat;
    CountDownTimer refreshTimer;
    /**
     * The most recently created task; onPause cancels only this one.
     */
    QuoteLoadTask quoteTask;
    ImageView indicatorImage;
    ProgressBar progressBar;
    WebView webView;
    Button reloadButton;
    RelativeLayout innerLayout;
    /**
     * Set by PageClient.onReceivedError and cleared just before each deliberate chart load from
     * chartUrl.
     */
    boolean loadFailed;
    /**
     * The hosting activity, taken in initFormats; it is cast to ActivityNewQuote wherever the
     * ticker id is needed.
     */
    Context context;

    /**
     * Looks up the views in a freshly inflated overview layout and wires the WebView; it runs on
     * creation and after each rotation, so every view field afterwards points into the current
     * layout.
     */
    private void bindViews(View parent) {
        overviewList = (ListView) parent
                .findViewById(R.id.lvOverView);
        LinearLayout parentLayout = (LinearLayout) parent
                .findViewById(R.id.llParent);
        webView = (WebView) parent.findViewById(R.id.graphWebView);
        innerLayout = (RelativeLayout) parent.findViewById(R.id.rl_inner);
        messageView = (TextView) parent.findViewById(R.id.tv_message);
        reloadButton = (Button) parent.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        indicatorImage = (ImageView) parent
                .findViewById(R.id.indicatorImage);
        progressBar = (ProgressBar) parent.findViewById(R.id.pbar_overviwe);
        // JavaScript and DOM storage are turned on before any loadUrl call, so the chart page
        // loads with them enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new ChromeClient());
        // PageClient drives which of the progress bar, chart and error panel is visible.
        webView.setWebViewClient(new PageClient());
        webView.isAlwaysDrawnWithCacheEnabled();
    }

    class PageClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The flag is set before about:blank is loaded, so the onPageStarted call for the
            // blank page skips its hide step and the error panel stays up.
            loadFailed = true;
            webView.loadUrl("about:blank");

            // Shows the error panel with the message mapped from the WebView error code, next to
            // the reload button.
            innerLayout.setVisibility(View.VISIBLE);
            messageView.setText(MiscUtils.errorMessage(errorCode));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigated link inside this same WebView and returns true so the system
            // does not handle it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // After an error loadFailed stays true until the reload button, a rotation or onResume
            // clears it, so the blank page load cannot hide the error panel again.
            if (!loadFailed) {
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                innerLayout.setVisibility(View.GONE);
            }

        }

        /**
         * Left empty, so individual resource loads have no effect on the views.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bar is hidden on every finished load, but the chart becomes visible
            // only when no error is recorded; after an error the blank page finishes with the
            // chart still hidden.
            progressBar.setVisibility(View.GONE);
            if (!loadFailed) {
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds nothing to WebChromeClient; setting it gives the WebView the default chrome client
     * behaviour.
     */
    class ChromeClient extends WebChromeClient {
    }

    /**
     * Strips grouping commas and keeps the text before the first dot, e.g. "1,234.56" gives
     * "1234"; number must not be null.
     */
    private String toWholePart(String number) {
        number = number.replace(",", "");
        String[] parts = number.split("\\.");
        // A value with no dot comes back whole, e.g. "5,000" gives "5000".
        integerPart = parts[0];

        return integerPart;
    }

    private void initFormats() {
        // Called again on rotation, which replaces the client; a running task keeps the client it
        // fetched with and reads that one's status.
        networkClient = new ApiClient();
        context = getActivity();
        // All three formats use US symbols, so output always groups with commas and uses a dot for
        // decimals whatever the device locale; priceFormat keeps two to five decimals (1234.5
        // gives "1,234.50"), volumeFormat none and changeFormat exactly three.
        priceFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        priceFormat.applyPattern("#,##0.00###");
        volumeFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        volumeFormat.applyPattern("#,##0");
        changeFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        changeFormat.applyPattern("#,##0.000");
    }

    // Builds the overview layout, loads the chart and prepares the refresh timer
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated layout sits inside a FrameLayout kept in rootLayout, which is the view
        // returned to the fragment.
        rootLayout = new FrameLayout(getActivity());
        overviewView = inflater
                .inflate(R.layout.fragment_overview, null);
        rootLayout.addView(overviewView);
        // initFormats must run before the URL is built, since it sets context, which the cast to
        // ActivityNewQuote below reads.
        initFormats();
        bindViews(overviewView);
        initResourceMap();
        // The chart URL is the account endpoint, a path from the string resources, the activity's
        // tickerId, the chart token held statically in ActivityHome, the current theme name and
        // fixed display flags: line style with filled area, no grids, navigation, range selector
        // or title, and chart period 1.
        String url = NortaRa.getInstance().getAccount()
                .getEndpoint()
                + getString(R.string.chaerOverviewUrl)
                + ((ActivityNewQuote) context).tickerId
                + "&token="
                + ActivityHome.chartToken
                + "&lineStyle=line"
                + "&fillArea=1" + "&theme=" + ThemeHelper.getThemeName(context)
                + "&hGrid=OFF" + "&vGrid=OFF" + "&navigation=0"
                + "&rangeSelector=0" + "&showTitle=0" + "&chartPeriod=1";

        // Built once and reused by the reload button, rotation and onResume, so the token and theme in
        // it are the ones present at creation.
        chartUrl = url;

        webView.loadUrl(url);
        // Counts down 5000 ms with 100 ms ticks that do nothing; only onFinish matters. It is
        // created but not started here: the first start comes from a task's onPostExecute after a
        // successful fetch.
        refreshTimer = new CountDownTimer(5000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                quoteTask = new QuoteLoadTask();
                quoteTask.execute();
                // The green dot is shown while a refresh is in flight and hidden again once a
                // response has been turned into rows.
                indicatorImage.setImageResource(R.drawable.green_dot);
                indicatorImage.setVisibility(View.VISIBLE);
            }
        };
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reload) {
            // Cleared before reloading so the new page's onPageStarted hides the error panel and
            // shows the progress bar.
            loadFailed = false;
            webView.loadUrl(chartUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Other orientation values, such as undefined, skip the rebuild entirely.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                || orientation == Configuration.ORIENTATION_PORTRAIT) {

            // The views are rebuilt inside the existing root layout, so the view returned from onCreateView
            // stays attached.
            rootLayout.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            overviewView = mInflater
                    .inflate(R.layout.fragment_overview, null);
            rootLayout.addView(overviewView);
            // A new ApiClient and fresh format objects are made and the new views bound; the old
            // view objects are no longer referenced by the fields.
            initFormats();
            bindViews(overviewView);
            loadFailed = false;
            webView.loadUrl(chartUrl);
            // Reattaches the existing adapter, still backed by items, to the new ListView, so the
            // last rows reappear without a fetch; if adapter is null the list stays empty until
            // the next task creates one.
            overviewList.setAdapter(adapter);
        }
    }

    // Stops the running quote task and the refresh timer
    @Override
    public void onPause() {
        super.onPause();
        try {
            // When no task has been created yet quoteTask is null, and the resulting
            // NullPointerException is caught and printed.
            quoteTask.cancel(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Stops a pending countdown so no new task starts while paused; a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so it cannot restart the timer either.
        refreshTimer.cancel();
    }

    // Clears the list, reloads the quote and the chart
    @Override
    public void onResume() {
        super.onResume();
        // Dropping the adapter makes the next successful task build a new OverviewAdapter over
        // items instead of only notifying the old one.
        adapter = null;
        overviewList.setAdapter(adapter);
        quoteTask = new QuoteLoadTask();
        quoteTask.execute();
        loadFailed = false;
        webView.loadUrl(chartUrl);
    }

    /**
     * Runs one fetch of the ticker info on a background thread and turns it into list rows on the
     * main thread; a new instance is made for every refresh, as an AsyncTask executes only once.
     */
    private class QuoteLoadTask extends AsyncTask<Void, Void, Void> {
        String response;
        final ApiClient client = networkClient;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Built from the account endpoint, the ticker info path resource and the
                // activity's tickerId.
                String url = NortaRa.getInstance().getAccount()
                        .getEndpoint() + getString(R.string.tickerInfoApi)
                        + ((ActivityNewQuote) context).tickerId;

                // Any exception here, including one from fetchText, is printed and leaves response
                // null, which onPostExecute treats like an empty body.
                response = client.fetchText(url);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The timer is restarted only after a 200 status with a body, so polling stops after a
            // failed or empty fetch until onResume starts a new task.
            if (client.lastStatusCode == 200) {
                if (response != null) {
                    // parseXml returns null on malformed text; the getElementsByTagName call then
                    // throws a NullPointerException that the catch below takes, and the timer is
                    // still restarted.
                    Document doc = parseXml(response);
                    try {
                        // Each ticker element yields one full set of rows, and items is cleared at
                        // the start of each pass, so with several ticker elements the rows of the
                        // last one remain.
                        NodeList nl = doc.getElementsByTagName("ticker");
                        for (int i = 0; i < nl.getLength(); i++) {
                            items.clear();
                            // getNamedItem returns null for a missing attribute, so a missing
                            // required attribute such as symbol throws a NullPointerException that
                            // ends the loop through the outer catch; the optional fields below
                            // have their own catches.
                            symbol = nl.item(i).getAttributes()
                                    .getNamedItem("symbol")
                                    .getNodeValue();
                            // The symbol is shown with the activity's static marketSymbol in
                            // brackets, e.g. "SYM (MKT)".
                            symbol = symbol + " (" + ActivityNewQuote.marketSymbol + ")";
                            InfoItem symbolItem = new InfoItem(
                                    getString(R.string.symbol), symbol);
                            items.add(symbolItem);

                            description = nl.item(i).getAttributes()
                                    .getNamedItem("description")
                                    .getNodeValue();
                            InfoItem descriptionItem = new InfoItem(
                                    getString(R.string.description), description);
                            items.add(descriptionItem);

                            lastPrice = nl.item(i).getAttributes()
                                    .getNamedItem("lastprice")
                                    .getNodeValue();
                            InfoItem lastPriceItem = new InfoItem(
                                    getString(R.string.lastPrice), lastPrice);
                            items.add(lastPriceItem);

                            Log.e(getString(R.string.lastPrice), lastPrice);

                            // The previous close row is optional: a missing attribute or text that
                            // does not parse as a number leaves closePrice empty, and the row is
                            // skipped.
                            String closePrice = "";
                            try {
                                String text = nl.item(i).getAttributes()
                                        .getNamedItem("lastPrevClose")
                                        .getNodeValue();
                                // Grouping commas are removed because Double.parseDouble rejects
                                // them, e.g. "1,234.5" is parsed as 1234.5 before formatting.
                                text = text.replace(",", "");
                                double value = Double.parseDouble(text);
                                DecimalFormat d = MiscUtils
                                        .createDecimalFormat("9");
                                text = d.format(value);
                                closePrice = text;
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Invalid values for lastPrevClose");
                                closePrice = "";
                            } catch (NullPointerException e) {
                                Log.e(TAG, "Invalid values for lastPrevClose");
                                closePrice = "";
                            }
                            if (!TextUtils.isEmpty(closePrice)) {
                                InfoItem closePriceItem = new InfoItem(
                                        getString(R.string.close_price), closePrice);
                                items.add(closePriceItem);
                            }

                            contractSize = nl.item(i).getAttributes()
                                    .getNamedItem("contractSize")
                                    .getNodeValue();
                            // A contract size of exactly "1" hides the row; any other text,
                            // including "1.0", adds it.
                            if (!contractSize.equalsIgnoreCase("1")) {
                                InfoItem contractSizeItem = new InfoItem(
                                        getString(R.string.contractSize), contractSize);
                                items.add(contractSizeItem);
                            }

                            initialMargin = nl.item(i).getAttributes()
                                    .getNamedItem("initialMargin")
                                    .getNodeValue();
                            // Likewise an initial margin of exactly "0" hides the row, while
                            // "0.00" would still show.
                            if (!initialMargin.equalsIgnoreCase("0")) {
                                InfoItem marginItem = new InfoItem(
                                        getString(R.string.initialMargin), initialMargin);
                                items.add(marginItem);
                            }

                            // The expiry date is read inside its own catch, so a missing attribute
                            // only skips this row, and an empty value is skipped too.
                            try {
                                expiryDate = nl.item(i).getAttributes()
                                        .getNamedItem("ExpiryDate")
                                        .getNodeValue();
                                if (!TextUtils.isEmpty(expiryDate)) {
                                    InfoItem expiryItem = new InfoItem(
                                            getString(R.string.expiryDate), expiryDate);
                                    items.add(expiryItem);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            changePercent = nl.item(i).getAttributes()
                                    .getNamedItem("deltapercent")
                                    .getNodeValue();

                            change = nl.item(i).getAttributes()
                                    .getNamedItem("lastdelta")
                                    .getNodeValue();

                            // The change row joins the raw lastdelta text with the percentage
                            // passed through changeFormat, which keeps three decimals, as
                            // "change/percent%".
                            changePercent = MiscUtils.formatNumber(changeFormat,
                                    changePercent) + "%";

                            InfoItem changeItem = new InfoItem(
                                    getString(R.string.changeper), change + "/"
                                            + changePercent);
                            items.add(changeItem);

                            // Bid and ask rows pair the raw price text with the volume passed
                            // through volumeFormat, as "price/volume".
                            bid = nl.item(i).getAttributes()
                                    .getNamedItem("lastbid")
                                    .getNodeValue();
                            String bidVolume = nl.item(i).getAttributes()
                                    .getNamedItem("lastbidvol")
                                    .getNodeValue();
                            bidVolume = MiscUtils.formatNumber(volumeFormat, bidVolume);
                            InfoItem bidItem = new InfoItem(
                                    getString(R.string.lastbid), bid + "/" + bidVolume);
                            items.add(bidItem);

                            String askPrice = nl.item(i).getAttributes()
                                    .getNamedItem("lastask")
                                    .getNodeValue();
                            String askVolume = nl.item(i).getAttributes()
                                    .getNamedItem("lastaskvol")
                                    .getNodeValue();
                            askVolume = MiscUtils.formatNumber(volumeFormat, askVolume);
                            InfoItem askItem = new InfoItem(
                                    getString(R.string.lastask), askPrice + "/"
                                            + askVolume);
                            items.add(askItem);

                            String volume = nl.item(i).getAttributes()
                                    .getNamedItem("lastvolume")
                                    .getNodeValue();
                            // Volume, total value and trade count are cut to their whole part
                            // first, e.g. "12,345.67" becomes "12345" before volumeFormat is
                            // applied, so the fraction is dropped rather than rounded.
                            volume = MiscUtils.formatNumber(volumeFormat,
                                    toWholePart(volume));
                            InfoItem volumeItem = new InfoItem(
                                    getString(R.string.lastvolume), volume);
                            items.add(volumeItem);

                            String value = nl.item(i).getAttributes()
                                    .getNamedItem("lastvalue")
                                    .getNodeValue();
                            value = MiscUtils.formatNumber(volumeFormat,
                                    toWholePart(value));
                            InfoItem valueItem = new InfoItem(
                                    getString(R.string.totaltrade), value);
                            items.add(valueItem);
                            String trades = nl.item(i).getAttributes()
                                    .getNamedItem("lasttrades")
                                    .getNodeValue();
                            trades = MiscUtils.formatNumber(volumeFormat,
                                    toWholePart(trades));
                            InfoItem tradesItem = new InfoItem(
                                    getString(R.string.daytrade), trades);
                            items.add(tradesItem);

                            String highPrice = nl.item(i).getAttributes()
                                    .getNamedItem("lasthighprice")
                                    .getNodeValue();
                            String lowPrice = nl.item(i).getAttributes()
                                    .getNamedItem("lastlowprice")
                                    .getNodeValue();
                            // The day range uses the raw attribute text with the low first, as
                            // "low-high".
                            InfoItem rangeItem = new InfoItem(
                                    getString(R.string.dayrange), lowPrice + "-" + highPrice);
                            items.add(rangeItem);

                            // Always added, even when both 52-week values fall back to "NA".
                            InfoItem fiftyTwoItem = new InfoItem(
                                    getString(R.string.fifty_two_high_low),
                                    fiftyTwoWeekRange(nl, i));
                            items.add(fiftyTwoItem);

                            String minPrice = nl.item(i).getAttributes()
                                    .getNamedItem("minprice")
                                    .getNodeValue();
                            // Both limits pass through priceFormat so the zero test below compares
                            // against its two-decimal form.
                            minPrice = MiscUtils.formatNumber(priceFormat, minPrice);

                            String maxPrice = nl.item(i).getAttributes()
                                    .getNamedItem("maxprice")
                                    .getNodeValue();
                            maxPrice = MiscUtils.formatNumber(priceFormat, maxPrice);

                            // Compared as text after formatting; the row is added only when
                            // neither value formats to exactly "0.00", priceFormat's zero.
                            if (!maxPrice.equalsIgnoreCase("0.00")
                                    && !minPrice.equalsIgnoreCase("0.00")) {
                                // Unlike the day range, this row puts the maximum first, as
                                // "max-min".
                                InfoItem minMaxItem = new InfoItem(
                                        getString(R.string.minmax),
                                        maxPrice + "-" + minPrice);
                                items.add(minMaxItem);
                            }

                            ((ActivityNewQuote) context).indexFlag = nl
                                    .item(i).getAttributes()
                                    .getNamedItem("isindex").getNodeValue();
                            // Together with the indexFlag assignment just above, this stores the
                            // ticker's marketid in the static ActivityNewQuote.marketId, so both
                            // values are shared through the activity.
                            ActivityNewQuote.marketId = nl.item(i)
                                    .getAttributes()
                                    .getNamedItem("marketid").getNodeValue();
                            // The first successful pass after onResume creates the adapter over
                            // items; later passes only notify it, since it already holds the same
                            // list.
                            if (adapter == null) {
                                adapter = new OverviewAdapter(getActivity(),
                                        items);
                                overviewList.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // Hides the refresh dot that onFinish showed, keeping the green image
                            // set for the next refresh.
                            indicatorImage.setVisibility(View.INVISIBLE);
                            indicatorImage.setImageResource(R.drawable.green_dot);
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                    refreshTimer.start();
                }
            }
        }

        /**
         * Parses the XML response; returns null when it cannot be parsed.
         */
        private Document parseXml(String xml) {
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Do not resolve external entities from the response
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // the parser does not support these features
            }
            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                // The XML is handed over as characters through a StringReader, so an encoding
                // named in its declaration does not change how it is decoded.
                is.setCharacterStream(new StringReader(xml));
                doc = db.parse(is);
            } catch (ParserConfigurationException e) {
                return null;
            } catch (SAXException e) {
                return null;
            } catch (IOException e) {
                return null;
            }

            return doc;
        }

        /**
         * Formats the 52-week high and low the same way as the previous close and joins them as
         * "high / low", each side starting as "NA". Both are read in one try, so a failure on the
         * low keeps the formatted high followed by " / NA", while a failure on the high gives "NA
         * / NA".
         */
        private String fiftyTwoWeekRange(NodeList nl, int index) {
            String fiftyTwoHigh = "NA";
            String fiftyTwoLow = "NA";

            try {
                String text = nl.item(index).getAttributes()
                        .getNamedItem("lastFiftyTwoHigh")
                        .getNodeValue();
                // Commas are removed before parsing, as for the previous close.
                text = text.replace(",", "");
                double value = Double.parseDouble(text);
                DecimalFormat d = MiscUtils.createDecimalFormat("9");
                text = d.format(value);
                fiftyTwoHigh = text;

                text = nl.item(index).getAttributes()
                        .getNamedItem("lastFiftyTwoLow")
                        .getNodeValue();
                text = text.replace(",", "");
                value = Double.parseDouble(text);
                d = MiscUtils.createDecimalFormat("9");
                text = d.format(value);
                fiftyTwoLow = text;

            } catch (NumberFormatException | NullPointerException e) {

                Log.e(TAG, "Invalid values for 52 week high/low");
            }

            return fiftyTwoHigh + " / " + fiftyTwoLow;
        }

    }

    void initResourceMap() {
        HashMap<String, Integer> map = ThemeColorMaps.getInstance()
                .getThemeMaps(context).get(OverviewFragment.class);
    }

}
