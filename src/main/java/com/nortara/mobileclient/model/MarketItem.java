/*
 * A mutable id and name pair; both are null until their setters are called, since no constructor
 * takes them.
 */
package com.nortara.mobileclient.model;

public class MarketItem {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
