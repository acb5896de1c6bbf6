/*
 * Holds seven strings set once by the constructor and returned unchanged by the getters. No value
 * is parsed, so any number formatting is done by the code that displays them.
 */
package com.nortara.mobileclient.model;

/**
 * One gainer or loser, as the server's text. Fixed at construction.
 */
public class GainersLosersItem {

    private String tickerId;
    private String symbolAlias;
    private String description;
    private String change;
    private String changePercent;
    private String lastPrice;
    private String marketSymbol;

    /**
     * All arguments are strings, so swapping two at a call site still compiles. Here lastPrice
     * comes after change and changePercent, an order that differs from Ticker's constructor.
     */
    public GainersLosersItem(String tickerId, String symbolAlias, String description,
                             String change, String changePercent, String lastPrice,
                             String marketSymbol) {
        this.tickerId = tickerId;
        this.symbolAlias = symbolAlias;
        this.description = description;
        this.change = change;
        this.changePercent = changePercent;
        this.lastPrice = lastPrice;
        this.marketSymbol = marketSymbol;
    }

    public String getTickerId() {
        return tickerId;
    }

    public String getSymbolAlias() {
        return symbolAlias;
    }

    public String getDescription() {
        return description;
    }

    public String getChange() {
        return change;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public String getMarketSymbol() {
        return marketSymbol;
    }
}
