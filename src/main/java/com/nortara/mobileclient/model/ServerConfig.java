/*
 * Serializable settings for one server account: display names and logo, how to reach the server,
 * and several integer settings, all set one by one through setters after default construction.
 * Text fields read null and int fields 0 until set, and viewOnly starts false. Callers build page
 * addresses by appending paths to getEndpoint, the only derived value here. secure has no getter
 * and only steers getEndpoint.
 */
package com.nortara.mobileclient.model;

import java.io.Serializable;

public class ServerConfig implements Serializable {

    private String arabicName;
    private String logo;
    private String host;
    private String url;
    private String name;
    private int port;
    private int socialTrading;
    private int imei;
    /**
     * Explicitly 0, the same value every other unset int field already has.
     */
    private int storeKey = 0;
    private int gameServer = 0;
    private int marketWatch;
    private boolean secure;
    private boolean viewOnly = false;
    private int accountMode;
    private int accountType;
    private int strategyMode;

    public String getArabicName() {
        return arabicName;
    }

    public int getGameServer() {
        return gameServer;
    }

    public String getUrl() {
        return url;
    }

    public int getImei() {
        return imei;
    }

    public String getLogo() {
        return logo;
    }

    public int getMarketWatch() {
        return marketWatch;
    }

    public String getName() {
        return name;
    }

    public int getStoreKey() {
        return storeKey;
    }

    public int getPort() {
        return port;
    }

    /**
     * When secure is set, url is returned unchanged; otherwise host and port are joined with a
     * colon and no scheme, so host "H" and port 8080 give "H:8080". With nothing set, the result
     * is "null:0".
     */
    public String getEndpoint(){

        if(secure){
            return getUrl();
        }
        else {
            return getHost() + ":" + getPort();
        }
    }

    public int getSocialTrading() {
        return socialTrading;
    }

    public String getHost() {
        return host;
    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    public void setArabicName(String arabicName) {
        this.arabicName = arabicName;
    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    public void setGameServer(int gameServer) {
        this.gameServer = gameServer;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setImei(int imei) {
        this.imei = imei;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMarketWatch(int marketWatch) {
        this.marketWatch = marketWatch;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStoreKey(int storeKey) {
        this.storeKey = storeKey;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSocialTrading(int socialTrading) {
        this.socialTrading = socialTrading;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getAccountMode() {
        return accountMode;
    }

    public void setAccountMode(int accountMode) {
        this.accountMode = accountMode;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getStrategyMode() {
        return strategyMode;
    }

    public void setStrategyMode(int strategyMode) {
        this.strategyMode = strategyMode;
    }

}
