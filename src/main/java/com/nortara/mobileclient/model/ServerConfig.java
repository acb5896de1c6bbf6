package com.nortara.mobileclient.model;

import java.io.Serializable;

/**
 * Connection settings for one server. getEndpoint() picks between url and host:port using secure,
 * which has no getter of its own.
 */
public class ServerConfig implements Serializable {

    private String label;
    private String logo;
    private String host;
    private String url;
    private String path;
    private int port;
    private int limit;
    private int width;
    private int height = 0;
    private int gameServer = 0;
    private int marketWatch;
    private boolean secure;
    private boolean enabled = false;
    private int accountMode;
    private int accountType;
    private int strategyMode;

    public String getLabel() {
        return label;
    }

    public int getGameServer() {
        return gameServer;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public String getLogo() {
        return logo;
    }

    public int getMarketWatch() {
        return marketWatch;
    }

    public String getPath() {
        return path;
    }

    public int getHeight() {
        return height;
    }

    public int getPort() {
        return port;
    }

    /**
     * Secure configs return url unchanged. Others join host and port, so port 8080 gives host +
     * ":8080" with no scheme, and a null host prints as "null".
     */
    public String getEndpoint(){

        if(secure){
            return getUrl();
        }
        else {
            return getHost() + ":" + getPort();
        }
    }

    public int getLimit() {
        return limit;
    }

    public String getHost() {
        return host;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMarketWatch(int marketWatch) {
        this.marketWatch = marketWatch;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setLimit(int limit) {
        this.limit = limit;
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
