/*
 * Serializable holder for an asset's name, symbol, image address, precision and timestamp, filled
 * through setters after the empty constructor. precision is a boxed Integer, so it reads null
 * until set, while timestamp reads 0.
 */
package com.nortara.mobileclient.model;

import java.io.Serializable;

public class AssetInfo implements Serializable {

    private String name;
    private String symbol;
    private String imageUrl;
    private Integer precision;
    private long timestamp;

    public AssetInfo() {

    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getPrecision() {
        return precision;
    }

    public long getTimestamp() {
        return timestamp;
    }
    public void setName(String name) {
        this.name = name;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }


    public void setPlaceholder(String placeholder) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
