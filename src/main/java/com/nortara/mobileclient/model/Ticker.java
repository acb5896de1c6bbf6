/*
 * Holds seven strings set once by the constructor and returned unchanged by the getters. The price
 * is formatted elsewhere, using the pattern stored in this object.
 */
package com.nortara.mobileclient.model;

/**
 * One market index of the ticker bar, as the server's text. Fixed at construction.
 */
public class Ticker {

    private String symbol;
    private String lastPrice;
    private String change;
    private String changePercent;
    private String value;
    private String marketStatus;
    private String pricePattern;

    /**
     * HomeLoadTask fills these from quote columns 20, 1, 6, 12, 11, 17 and 16, in this order.
     */
    public Ticker(String symbol, String lastPrice, String change, String changePercent,
                  String value, String marketStatus, String pricePattern) {
        this.symbol = symbol;
        this.lastPrice = lastPrice;
        this.change = change;
        this.changePercent = changePercent;
        this.value = value;
        this.marketStatus = marketStatus;
        this.pricePattern = pricePattern;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getChange() {
        return change;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public String getValue() {
        return value;
    }

    /**
     * "OPEN" when the market is open.
     */
    public String getMarketStatus() {
        return marketStatus;
    }

    /**
     * The pattern MiscUtils.createDecimalFormat takes for the price.
     */
    public String getPricePattern() {
        return pricePattern;
    }
}
