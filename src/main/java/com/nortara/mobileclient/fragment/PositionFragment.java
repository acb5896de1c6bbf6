/*
 * Shows the account's positions from a cached balances XML file in one list view, with footer
 * totals for market value and gain or loss. There are two lists of the same Instrument objects: a
 * grouped portrait list and a flat landscape list. onCreateView binds the views and calls
 * loadPositions, which fills both lists on the first load and merges later loads into them in
 * place. setupAdapter attaches the list for the current orientation and groups the portrait rows
 * once, until grouped is cleared. Tapping a row opens a detail dialog whose buttons open an order
 * ticket through ActivityHome, start a quote screen, or add the ticker to a watchlist with a
 * background request.
 */
package com.nortara.mobileclient.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nortara.mobileclient.R;
import com.nortara.mobileclient.NortaRa;
import com.nortara.mobileclient.activity.ActivityHome;
import com.nortara.mobileclient.activity.ActivityNewQuote;
import com.nortara.mobileclient.adapter.PositionLandscapeAdapter;
import com.nortara.mobileclient.adapter.PositionPortraitAdapter;
import com.nortara.mobileclient.constants.AppConfig;
import com.nortara.mobileclient.model.Instrument;
import com.nortara.mobileclient.network.ApiClient;
import com.nortara.mobileclient.theme.ThemeColorMaps;
import com.nortara.mobileclient.uitility.MiscUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PositionFragment extends BaseFragment {

    /**
     * The only list view; it shows the portrait or landscape adapter, whichever setupAdapter last
     * attached for the orientation at that time.
     */
    private ListView positionsList;


    private LinearLayout positionLandscapeLayout,footerPortrait,footerLandscape;
    private View rootView;
    /**
     * portraitItems is the grouped list with one header row per description, landscapeItems the
     * flat list; after a load both refer to the same Instrument objects, so a row change must be
     * made in each list.
     */
    ArrayList<Instrument> portraitItems, landscapeItems;
    /**
     * Created in initContext on every onCreateView and used by AddToWatchlistTask for its request
     * and for the reply status code.
     */
    ApiClient client;

    /**
     * Holds the last dialog built by showPositionDialog; it stays null until the first tap, which
     * refreshDetailDialog checks before rebuilding.
     */
    AlertDialog positionDialog = null;
    private Context context;

    // portrait footer labels
    TextView currencyPortraitText, totalMarketValuePortraitText, totalGainLossPortraitText,
    // landscape footer labels
    currencyText,totalMarketValueText, totalGainLossText;

    PositionPortraitAdapter portraitAdapter;
    PositionLandscapeAdapter landscapeAdapter;

    HashMap<String, Integer> themeColors;
    private ProgressDialog progressDialog;
    /**
     * Index of the tapped row in the list of the orientation shown at tap time; -1 until a row is
     * tapped, and saved and restored across recreation under the key position.
     */
    int selectedPosition=-1;
    /**
     * Number of distinct descriptions found by the last groupByDescription call, which is the
     * number of header rows; the merge in loadPositions adds it to the incoming count to judge
     * whether rows must be removed.
     */
    int groupCount;
    /**
     * True once the portrait list holds header rows, so setupAdapter does not group it again;
     * refreshPositions(true) and onStop reset it.
     */
    boolean grouped=false;

    public PositionFragment() {
        Locale.getDefault();
    }

    /**
     * Switches the visible header and footer to the current orientation and tells the matching
     * adapter its data changed, without replacing the adapter, so the in-place merge from
     * loadPositions appears while the grouped row order stays as it is.
     */
    private void updateOrientationView() {
        ArrayAdapter adapter;
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            positionLandscapeLayout.setVisibility(View.GONE);
            footerPortrait.setVisibility(View.VISIBLE);
            footerLandscape.setVisibility(View.GONE);

            adapter=portraitAdapter;
        } else {
            positionLandscapeLayout.setVisibility(View.VISIBLE);
            footerPortrait.setVisibility(View.GONE);
            footerLandscape.setVisibility(View.VISIBLE);
            adapter=landscapeAdapter;
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * The dialog is rebuilt only if it is showing. selectedPosition was taken from the list still
     * shown, so its row is looked up again in the list of the new orientation.
     */
    private void refreshDetailDialog() {
        if(positionDialog != null  &&  positionDialog.isShowing()) {
            positionDialog.dismiss();
            // The list view still holds the adapter of the old orientation here, since
            // onConfigurationChanged calls this before setupAdapter, so the index resolves to the
            // row the user actually tapped.
            Instrument tapped = (Instrument) positionsList.getAdapter().getItem(selectedPosition);
            // Example: a tap on the third landscape row gives index 2, but in the grouped portrait
            // list that same object sits after its group's header, say at index 4; indexOf finds
            // it there.
            selectedPosition = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? portraitItems : landscapeItems).indexOf(tapped);
            showPositionDialog(selectedPosition);
        }
    }
    //Colour the Total Market Value and Gain and Loss Labels
    private void setGainColor(TextView tv, double value) {
        // Only the sign of value counts: -3.2 gets primaryColor and 5 gets secondaryColor.
        int col;
        if(value < 0) {
            col = AppConfig.primaryColor;
        } else if(value > 0) {
            col = AppConfig.secondaryColor;
        } else {
            // zero takes the colour of the currency label, which is never coloured
            col = currencyText.getCurrentTextColor();
        }
        tv.setTextColor(col);
    }

    private void showPositionDialog(int position) {
        final Instrument item;
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // position must be an index into the list of the current orientation; in portrait that
            // list includes header rows.
            item = portraitItems.get(position);
        } else {
            item = landscapeItems.get(position);
        }
        // The status is used below as the ticker id for every button, so a row with a null status
        // opens no dialog.
        if (item.getStatus()==null){
            return;
        }
        TextView instrumentName;
        TextView quantity, avgCost, marketValue, gain;
        Button addToPosition, reducePosition;
        View closePosition, addBtn, closeBtn, viewSummaryBtn;
        LayoutInflater inflater = LayoutInflater.from(context);
        View uiView = inflater.inflate(R.layout.position_dialog, null);

        // The dialog is kept in the field so the button handlers and refreshDetailDialog can
        // dismiss it.
        positionDialog = new AlertDialog.Builder(context).create();

        // declaration and binding
        final String tickerId = item.getStatus();
        instrumentName = (TextView) uiView.findViewById(R.id.balance_dialog_username);
        quantity = (TextView) uiView.findViewById(R.id.balance_quantity);
        avgCost = (TextView) uiView.findViewById(R.id.balance_avgCost);
        marketValue = (TextView) uiView.findViewById(R.id.balance_marketValue);
        gain = (TextView) uiView.findViewById(R.id.balance_gain);

        // Quantity, average cost and the money amounts each get their own DecimalFormat, built
        // from three different getters of the row.
        DecimalFormat decimalFormat = MiscUtils.createDecimalFormat(item.getSource() );
        final DecimalFormat formatter = MiscUtils.createDecimalFormat(item.getLabel() );

        double quan = 0, avgCo = 0;
        try {
            // Commas are stripped before parsing, so "1,250.5" reads as 1250.5.
            quan = Double.parseDouble(item.getMarket().replaceAll(",", ""));
            avgCo = Double.parseDouble(item.getTicker().replaceAll(",", ""));
        } catch (NumberFormatException e) {
            // If either value fails to parse, both quantity and average cost are shown as 0, since
            // avgCo is only assigned after a successful parse.
            quan = 0;
        }
        // The gain is (getName minus getTicker) times getMarket times getType, computed in float
        // with commas removed; for example 12.5, 10, 100 and 1 give 2.5 × 100 × 1 = 250.
        float gainAmount= ( Float.parseFloat(item.getName().replaceAll(",", "")) - Float.parseFloat(item.getTicker().replaceAll(",", "")) )*( Float.parseFloat(item.getMarket().replaceAll(",", ""))*Float.parseFloat( item.getType().replaceAll(",", ""))  );
        //Format info on dialog
        instrumentName.setText(item.getSymbol() + "-" + item.getCurrency()); // instrument name
        // Html.fromHtml renders the bold label in front of each value.
        quantity.setText(Html.fromHtml("<b>" + getString(R.string.quantity) + "</b> " + decimalFormat.format(quan))); // quantity
        avgCost.setText(Html.fromHtml("<b>" + getString(R.string.average_cost) + "</b> " + MiscUtils.createDecimalFormat(item.getUrl()).format(avgCo))); // avgCost
        marketValue.setText(Html.fromHtml("<b>" + getString(R.string.market_value) + "</b> "+ item.getExchange()  +" "+
                formatter.format(Double.parseDouble(item.getCategory().replaceAll(",", "")))));
        // decimal formatter with currency decimals
        gain.setText(Html.fromHtml("<b>" + getString(R.string.gain) + "</b> "+ item.getExchange() +" "+
                formatter.format(gainAmount)));
        // The gain text is coloured by the sign of the computed amount, by the same rule as the
        // footer totals.
        setGainColor(gain,gainAmount);
        viewSummaryBtn = uiView.findViewById(R.id.btn_viewSummery);
        viewSummaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                positionDialog.dismiss();

                // The static selectedTickerId is set before the quote screen starts, alongside the
                // intent extras; tickerSymbol and titleSymbol both carry the symbol.
                ActivityHome.selectedTickerId = item.getStatus();
                Intent intent = new Intent(context, ActivityNewQuote.class);
                intent.putExtra("tickerId", item.getStatus());
                intent.putExtra("tickerSymbol", item.getSymbol());
                intent.putExtra("titleSymbol", item.getSymbol());
                intent.putExtra("marketSymbol", item.getCurrency());
                startActivity(intent);
            }
        });

        //position button handling
        addToPosition = (Button) uiView.findViewById(R.id.btnAddToPosition);
        addToPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument follows the sign of the quantity: a positive quantity passes
                // true, while zero or a negative one passes false.
                if(Double.parseDouble(item.getMarket().replaceAll(",", ""))>0)
                    ((ActivityHome) context).openOrderTicket(tickerId, true, item.getFormat(), item.getRate(),null);
                else
                    ((ActivityHome) context).openOrderTicket(tickerId, false, item.getFormat(), item.getRate(),null);
                positionDialog.dismiss();
            }
        });

         reducePosition= (Button) uiView.findViewById(R.id.btnReducePosition);
        reducePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the add button: a negative quantity passes true, so a quantity of -50
                // gives true here and false on the add button, and zero gives false on both.
                if(Double.parseDouble(item.getMarket().replaceAll(",", ""))<0)
                    ((ActivityHome) context).openOrderTicket(tickerId, true, item.getFormat(), item.getRate(),null);
                else
                    ((ActivityHome) context).openOrderTicket(tickerId, false, item.getFormat(), item.getRate(),null);
                positionDialog.dismiss();
            }
        });

        closePosition=uiView.findViewById(R.id.btnClosePosition);
        closePosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the reduce button, but the quantity string is passed as it
                // stands, commas included, as the last argument, where add and reduce pass null.
                if(Double.parseDouble(item.getMarket().replaceAll(",", ""))<0)
                    ((ActivityHome) context).openOrderTicket(tickerId, true, item.getFormat(), item.getRate(),item.getMarket());
                else
                    ((ActivityHome) context).openOrderTicket(tickerId, false, item.getFormat(), item.getRate(),item.getMarket());
                positionDialog.dismiss();
            }
        });


        addBtn = uiView.findViewById(R.id.btn_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail dialog is closed before the task starts, and the task then shows its
                // own progress dialog.
                positionDialog.dismiss();
                new AddToWatchlistTask(item.getStatus()).execute(Action.enum_add);
            }
        });

        closeBtn = uiView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionDialog.dismiss();
            }
        });

        // In account mode 1 only the add and reduce buttons are hidden; close, summary and
        // watchlist stay available.
        if(NortaRa.getInstance().getAccount().getAccountMode()==1){
            addToPosition.setVisibility(View.GONE);
            reducePosition.setVisibility(View.GONE);
        }
        positionDialog.setView(uiView);
        positionDialog.show();
    }

    // binds the views
    private void bindViews() {
        //getting listview from xml
        positionsList = (ListView) rootView.findViewById(R.id.lv_positions);
        //position landscape layout
        positionLandscapeLayout=(LinearLayout)rootView.findViewById(R.id.linearLayout_positionLandscape);

        // Both footers are bound here so loadPositions can fill both sets of labels whatever the
        // orientation.
        footerPortrait=(LinearLayout) rootView.findViewById(R.id.footerPortrait);
        footerLandscape=(LinearLayout) rootView.findViewById(R.id.footerLandscape);

        //setting event listener to the list items
        positionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The index is stored before the dialog is shown so refreshDetailDialog and
                // onSaveInstanceState can use it.
                selectedPosition = position;
                showPositionDialog(position);
            }

        });

        // portrait  -  footer labels
        currencyPortraitText= (TextView)rootView.findViewById(R.id.tvCurrencyPortrait);
        totalMarketValuePortraitText=(TextView)rootView.findViewById(R.id.tvTotalMarketValuePortrait);
        totalGainLossPortraitText=(TextView)rootView.findViewById(R.id.tvTotalGainLossValuePortrait);

        // landscape  - footer labels
        currencyText= (TextView)rootView.findViewById(R.id.tvCurrency);
        totalMarketValueText=(TextView)rootView.findViewById(R.id.tvTotalMarketValue);
        totalGainLossText=(TextView)rootView.findViewById(R.id.tvTotalGainLossValue);


    }



    /**
     * Builds a new list with one header row per distinct description followed by that
     * description's positions. For example, A and C with description X and B with Y become [X, A,
     * C, Y, B] or [Y, B, X, A, C], since the group order follows HashMap iteration, not input
     * order; within a group the input order is kept. groupCount is reset and recounted, and
     * grouped is set.
     */
    private ArrayList<Instrument> groupByDescription(List<Instrument> items){
        HashMap<String, List<Instrument>> groups =
                new HashMap<String, List<Instrument>>();
        groupCount=0;
        for (Instrument item : items) {
            // Header rows of an earlier grouping (onStop clears grouped) are not grouped again
            if (item.isActive())
                continue;
            String key =  item.getDescription() ;
            if(groups.containsKey(key)) {
                List<Instrument> list = groups.get(key);
                list.add(item);
            }
            else {
                //Create new group for current order key.
                groupCount++;
                List<Instrument> groupList = new ArrayList<Instrument>();
                groupList.add(item);
                groups.put(key, groupList);
            }
        }

        // Adding a dummy headers
        ArrayList<Instrument> groupedPositions = new ArrayList<Instrument>();
        for (String key : groups.keySet()){
            // The header goes at index 0 of its group so it comes before that group's rows.
            groups.get(key).add(0,new Instrument(key,true));
            groupedPositions.addAll(  groups.get(key)  );
        }
        grouped=true;
        return groupedPositions;

    }

    /**
     * Unlike updateOrientationView, this replaces the adapter. Portrait items are grouped first
     * unless already grouped or empty; an empty list stays ungrouped so that the first non-empty
     * load can group it.
     */
    public void setupAdapter() {
        ArrayAdapter adapter;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            positionLandscapeLayout.setVisibility(View.GONE);
            footerPortrait.setVisibility(View.VISIBLE);
            footerLandscape.setVisibility(View.GONE);

            if (grouped ==false && portraitItems.isEmpty()==false )
                portraitItems = groupByDescription(portraitItems);


            // portraitItems now refers to the grouped copy, while landscapeItems keeps the flat
            // list of the same objects.
            portraitAdapter = new PositionPortraitAdapter(context, portraitItems);
            adapter = portraitAdapter;
        } else {
            positionLandscapeLayout.setVisibility(View.VISIBLE);
            footerLandscape.setVisibility(View.VISIBLE);
            footerPortrait.setVisibility(View.GONE);
            landscapeAdapter= new PositionLandscapeAdapter(context, landscapeItems);
            adapter = landscapeAdapter;
        }
        positionsList.setAdapter(adapter);
    }

    /**
     * With clear true both lists are emptied and an empty adapter is attached, leaving grouped
     * false so the next load groups afresh; otherwise the cache file is read again and merged.
     */
    public void refreshPositions(boolean clear) {

        if(clear) {
            portraitItems.clear();
            landscapeItems.clear();
            grouped=false;
            setupAdapter();
        } else {
            loadPositions();
        }
    }

    /**
     * Sends the add-to-watchlist request for one ticker off the main thread; the URL is built when
     * the task is created, from the account endpoint, a string resource and the ticker id.
     */
    private class AddToWatchlistTask extends AsyncTask<Action, Void, Action> {
        String response;
        String url;
        public AddToWatchlistTask(String tickerId) {
            url = NortaRa.getInstance().getAccount().getEndpoint()
                    + context.getString(R.string.tickerAdd)+ tickerId;
        }
        @Override
        protected Action doInBackground(Action... action) {
            Action retAction=null;
            switch(action[0]){
                case enum_add:
                    // Runs on a worker thread; the reply is kept in response for onPostExecute,
                    // which runs on the main thread.
                    response = client.fetchText(url);
                    retAction=Action.enum_add;break;
            }
            return retAction;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is stored in the fragment's field so onPostExecute can dismiss
            // it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.adding_to_watchlist));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Action output) {
            super.onPostExecute(output);
            switch (output) {
                case enum_add:
                    // The status is read from the first result element of an HTTP 200 reply; any
                    // other value than "success", a reply without it or a failed request shows the
                    // retry message.
                    if (client.lastStatusCode == 200 && response != null) {
                        try {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Document doc = MiscUtils.parseXml(response);
                            NodeList nl = doc.getElementsByTagName("result");
                            Toast toast;
                            // Only the first result element is read; a missing result element or
                            // status attribute raises NullPointerException, which the catch turns
                            // into the retry message.
                            String status = nl.item(0).getAttributes().getNamedItem("status").getNodeValue();
                            if (status.equalsIgnoreCase("success")) {
                                toast = Toast.makeText(context, R.string.addSuccess, Toast.LENGTH_SHORT);
                            } else {
                                toast = Toast.makeText(context, R.string.pleaseTryAfterSomeTime, Toast.LENGTH_LONG);
                            }
                            toast.show();
                        } catch (DOMException | NullPointerException e) {
                            e.printStackTrace();
                            Toast toast = Toast.makeText(context, R.string.pleaseTryAfterSomeTime, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else {
                        // The progress dialog is closed here as well, before the retry message is
                        // shown.
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.pleaseTryAfterSomeTime, Toast.LENGTH_LONG).show();
                    }
                break;
            }
        }
    }

    /**
     * Tags the work a task run does; enum_add is the only constant, and the task returns it so
     * onPostExecute knows which reply it handles.
     */
    enum Action{enum_add};

    /**
     * Reads the balances XML from the cache file named by the hashed key for the current account.
     * It fills the footer totals from the first TotalRow element and builds one Instrument per
     * position element. The first load copies the rows into both lists and attaches an adapter;
     * later loads merge into the existing lists and only notify the adapter. A missing file or a
     * missing element or attribute ends the load in the catches, leaving lists and labels as far
     * as they had been updated.
     */
    private void loadPositions() {

        // Without an attached context there is no cache directory and no views to update, so
        // nothing is loaded.
        if(context == null) {
            return;
        }
        File cacheDir = context.getCacheDir();
        File cacheFile = new File(cacheDir.getPath() + "/" +
                MiscUtils.hashCacheKey("Balances", NortaRa.getInstance().getAccount()));
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder text = new StringBuilder();
        String line;
        try {
            fileReader = new FileReader(cacheFile);
            bufferedReader = new BufferedReader(fileReader);
            // Lines are rejoined with newlines so the whole XML text reaches the parser.
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append("\n");
            }
            bufferedReader.close();

            Document doc = MiscUtils.parseXml(text.toString());
            NodeList nl = doc.getElementsByTagName("TotalRow");
            // Commas are removed before parsing, so a TotalMarketValue of "12,340.50" becomes
            // 12340.5.
            double totalMv = Double.parseDouble( nl.item(0).getAttributes().getNamedItem("TotalMarketValue").getNodeValue().replaceAll(",","") );
            double totalGain = Double.parseDouble( nl.item(0).getAttributes().getNamedItem("TotalGainLoss").getNodeValue().replaceAll(",","") );
            String currDecimals = nl.item(0).getAttributes().getNamedItem("CurrencyDecimals").getNodeValue();
            String currencySymbol = nl.item(0).getAttributes().getNamedItem("CurrencySymbol").getNodeValue();


            // Portrait layout labels
            DecimalFormat dec =  MiscUtils.createDecimalFormat( currDecimals );
            totalMarketValuePortraitText.setText(dec.format(totalMv));
            totalGainLossPortraitText.setText(dec.format(totalGain));
            // The total market value is coloured by its sign, like the gain.
            setGainColor(totalMarketValuePortraitText, totalMv);
            setGainColor(totalGainLossPortraitText, totalGain);

            //Landscape layout labels
            totalMarketValueText.setText(dec.format(totalMv));
            totalGainLossText.setText(dec.format(totalGain));
            setGainColor(totalMarketValueText, totalMv);
            setGainColor(totalGainLossText, totalGain);
            // The landscape label gets the full symbol; it is set before the symbol is shortened
            // for portrait.
            currencyText.setText(context.getString(R.string.total_currency, currencySymbol));

            // Portrait has less room, so a longer symbol is cut to its first four characters; a
            // six-character symbol keeps four.
            if(currencySymbol.length()>4)
                currencySymbol=currencySymbol.substring(0,4);

            currencyPortraitText.setText(context.getString(R.string.total_currency, currencySymbol));

            //parse data by  positions
            nl = doc.getElementsByTagName("position");  // positions list

            ArrayList<Instrument> incomingItems = new ArrayList<>();
            for (int i = 0; i < nl.getLength(); i++) {

                // All 24 attributes must be present: getNamedItem returns null for a missing one,
                // the NullPointerException is caught below, and none of the new rows are applied.
                incomingItems.add(new Instrument(
                        nl.item(i).getAttributes().getNamedItem("symbol").getNodeValue(), // 0, symbol
                        nl.item(i).getAttributes().getNamedItem("marketSymbol").getNodeValue(), // 1, marketSymbol
                        nl.item(i).getAttributes().getNamedItem("currencySymbol").getNodeValue(), // 2, currencySymbol
                        nl.item(i).getAttributes().getNamedItem("quantity").getNodeValue(), // 3, quantity
                        nl.item(i).getAttributes().getNamedItem("lastPrice").getNodeValue(),// 4, lastPrice
                        nl.item(i).getAttributes().getNamedItem("lastDelta").getNodeValue(), // 5, lastDelta-> Gain
                        nl.item(i).getAttributes().getNamedItem("deltaPercent").getNodeValue(), // 6, Delta Percent
                        nl.item(i).getAttributes().getNamedItem("totalMarketValue").getNodeValue(),// 7, totalMarketValue
                        nl.item(i).getAttributes().getNamedItem("averageCost").getNodeValue(),// 8, averageCost
                        nl.item(i).getAttributes().getNamedItem("tickerId").getNodeValue(),// 9, tickerId
                        nl.item(i).getAttributes().getNamedItem("contractSize").getNodeValue(),// 10, contractSize
                        nl.item(i).getAttributes().getNamedItem("DescriptionEN").getNodeValue(),// 11, DescriptionEN
                        nl.item(i).getAttributes().getNamedItem("securityType").getNodeValue(),// 12, securityType
                        nl.item(i).getAttributes().getNamedItem("lastAsk").getNodeValue(),// 13, lastAsk
                        nl.item(i).getAttributes().getNamedItem("lastBid").getNodeValue(),// 14, lastBid
                        nl.item(i).getAttributes().getNamedItem("subUserId").getNodeValue(),// 15, SubuserId
                        nl.item(i).getAttributes().getNamedItem("CustodianID").getNodeValue(),// 16, Custodian ID
                        nl.item(i).getAttributes().getNamedItem("DescriptionAR").getNodeValue(),// 17,Description Arabic
                        nl.item(i).getAttributes().getNamedItem("priceDecimal").getNodeValue(),// 18,Price Decimal
                        nl.item(i).getAttributes().getNamedItem("QuantityDecimal").getNodeValue(),// 19,Quantity Decimal
                        nl.item(i).getAttributes().getNamedItem("CurrencyDecimals").getNodeValue(),// 20,Currency Decimals
                        nl.item(i).getAttributes().getNamedItem("UnrealizedPL").getNodeValue(),// 21,Unrealized PL
                        nl.item(i).getAttributes().getNamedItem("UnrealizedPLPercent").getNodeValue(),// 22,Unrealized PL Percent
                        nl.item(i).getAttributes().getNamedItem("subUserNameEN").getNodeValue()//23,Subuser Name (EN)
                ));
            }
            // An empty portrait list means a first load, or one after refreshPositions(true), so
            // both lists take the incoming rows and setupAdapter groups the portrait one.
            if (portraitItems.isEmpty()) {
                portraitItems.addAll(incomingItems);
                landscapeItems.addAll(incomingItems);
                setupAdapter();
            }
            else {
                for (int i = 0; i < portraitItems.size(); i++) {
                    Instrument oldItem = portraitItems.get(i);

                    for (int j = 0; j < incomingItems.size(); j++) {
                        // Rows are matched on status, format and rate ignoring case, and replaced
                        // only when not equal, so unchanged rows keep their objects; old rows with
                        // a null status are never replaced.
                        if (incomingItems.get(j).isActive() == false ){ if (oldItem.getStatus()!=null){

                                if (oldItem.getStatus().equalsIgnoreCase(incomingItems.get(j).getStatus()) &&
                                        oldItem.getFormat().equalsIgnoreCase(incomingItems.get(j).getFormat()) &&
                                        oldItem.getRate().equalsIgnoreCase(incomingItems.get(j).getRate()) &&
                                        !oldItem.equals(incomingItems.get(j))) {
                                    portraitItems.set(i, incomingItems.get(j));
                                }
                            }
                        }
                    }
                }

                // The grouped portrait list holds one header row per group plus every position,
                // for example 3 positions in 2 groups fill 5 rows. Equal counts can still hide a
                // closed and an opened position, so missing ones are looked for on every pass and
                // closed ones whenever the rows then outnumber incoming size plus groupCount. New
                // positions are appended at the end rather than inside their group, and groupCount
                // is not raised for them.
                if (!incomingItems.isEmpty()){
                    for(int k=0;k<incomingItems.size();k++){
                        Instrument incoming= incomingItems.get(k);
                        if (incoming.isActive()==false){
                            boolean contain=false;
                            for(int s=0;s<portraitItems.size();s++){
                                Instrument shown=portraitItems.get(s);
                               if ( incoming.getStatus().equals(shown.getStatus())  ) {
                                   contain=true;
                               }
                            }
                            if (contain==false) {
                                portraitItems.add(incoming);
                                landscapeItems.add(incoming);
                            }


                        }

                    }
                }
                if (portraitItems.size()>(incomingItems.size()+groupCount)){
                    // Walks backwards so that removing row k does not shift the rows still to be
                    // checked.
                    for(int k=portraitItems.size()-1;k>=0;k--){
                        Instrument shown= portraitItems.get(k);
                        // Header rows are skipped, so only position rows are compared with the
                        // incoming ones.
                        if (shown.isActive()==false){
                            boolean contain=false;
                            for(int s=0;s<incomingItems.size();s++){
                                Instrument incoming=incomingItems.get(s);
                                if ( shown.getStatus().equals(incoming.getStatus())  ) {
                                    contain=true;
                                }
                            }
                            if (contain==false) {
                                // landscapeItems has a different order, so the row is removed
                                // there by object rather than by index.
                                landscapeItems.remove(shown);
                                portraitItems.remove(k);
                            }
                        }
                    }

                }

                // The landscape rows are replaced in place here; additions and removals above
                // were made to both lists.
                for (int i = 0; i < landscapeItems.size(); i++) {
                    Instrument oldItem = landscapeItems.get(i);

                    for (int j = 0; j < incomingItems.size(); j++) {
                        if (oldItem.getStatus()!=null){

                            if (oldItem.getStatus().equalsIgnoreCase(incomingItems.get(j).getStatus())    &&
                                    oldItem.getFormat().equalsIgnoreCase(incomingItems.get(j).getFormat()) &&
                                    oldItem.getRate().equalsIgnoreCase(incomingItems.get(j).getRate()     ) &&

                                   !oldItem.equals(incomingItems.get(j))) {
                                landscapeItems.set(i,incomingItems.get(j));
                            }
                        }
                    }
                }

                // The adapter is notified rather than rebuilt, so the merged rows appear without
                // regrouping.
                updateOrientationView();
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The context is taken from the activity here, after onAttach has set it, and before any view
     * work in onCreateView.
     */
    private void initContext() {
        context=getActivity();
        client = new ApiClient();

    }

    void applyDividerStyle() {
        // The divider colour comes from the theme map kept for this class, under the key divider,
        // which holds a colour resource id.
        themeColors = ThemeColorMaps.getInstance().getThemeMaps(context).get(PositionFragment.class);
        ColorDrawable dividerColor = new ColorDrawable(ContextCompat.getColor(context, themeColors.get("divider")));
        positionsList.setDivider(dividerColor);
        positionsList.setDividerHeight(1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored index defaults to 0 when the bundle lacks the key.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_position, container, false);
        // Both lists are created fresh for each view, so the loadPositions call below takes its
        // first-load path. The calls below must keep their order, because applyDividerStyle and
        // loadPositions need the context and the bound views.
        portraitItems = new ArrayList<Instrument>();
        landscapeItems = new ArrayList<Instrument>();
        // context reference
        initContext();
        // bind views
        bindViews();
        // Styling
        applyDividerStyle();
        // Fill the  initial positions
        loadPositions();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is rebuilt while the old adapter is still attached, which refreshDetailDialog
        // relies on; setupAdapter then switches lists.
        refreshDetailDialog();
        setupAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the tapped index after recreation.
        outState.putInt("position", selectedPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag lets the next setupAdapter regroup the portrait list, dropping the old
        // header rows and counting the groups again.
        grouped=false;
    }


}
