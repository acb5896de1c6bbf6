/*
 * Plain public fields with no methods, so callers read and write them directly. Nothing here keeps
 * the text values and the change flags consistent with each other; the code that applies an update
 * must set or reset each flag itself.
 */
package com.nortara.mobileclient.model;

/**
 * One watchlist row, filled field by field from a price-quote line. Prices and amounts are kept
 * as the server's text; the flags mark what the last incremental update changed.
 */
public class Quote {
    public String tickerId;
    public String lastPrice;
    public String change;
    public String bidPrice;
    public String bidVolume;
    public String askPrice;
    public String askVolume;
    public String changePercent;
    public String previousClose;
    public String volume;
    public String symbol;
    public String description;
    public String marketSymbol;
    public String localizedSymbol;
    public String status;
    public String valueGain;
    public String currency;

    public boolean askChanged;
    public boolean bidChanged;
    public boolean lastPriceChanged;
    public boolean askUp;
    public boolean bidUp;
    public boolean lastPriceUp;
}
