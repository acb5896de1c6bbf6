/*
 * Holds six strings set once by the constructor and returned unchanged by the getters. Nothing is
 * parsed or checked here, so callers must format or validate the amounts themselves.
 */
package com.nortara.mobileclient.model;

/**
 * One currency's balance, as the server's text. Fixed at construction.
 */
public class Balance {

    private String currency;
    private String cashBalance;
    private String availableForTrading;
    private String availableForWithdrawal;
    private String reserved;
    private String decimals;

    /**
     * All arguments are strings, so swapping two at a call site still compiles; keep the order
     * currency, cash, trading, withdrawal, reserved, decimals.
     */
    public Balance(String currency, String cashBalance, String availableForTrading,
                   String availableForWithdrawal, String reserved, String decimals) {
        this.currency = currency;
        this.cashBalance = cashBalance;
        this.availableForTrading = availableForTrading;
        this.availableForWithdrawal = availableForWithdrawal;
        this.reserved = reserved;
        this.decimals = decimals;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCashBalance() {
        return cashBalance;
    }

    public String getAvailableForTrading() {
        return availableForTrading;
    }

    public String getAvailableForWithdrawal() {
        return availableForWithdrawal;
    }

    public String getReserved() {
        return reserved;
    }

    public String getDecimals() {
        return decimals;
    }
}
