/*
 * An immutable key and value pair of strings; the getters return exactly what the constructor was
 * given.
 */
package com.nortara.mobileclient.model;

/**
 * One label and value row of the overview. Fixed at construction.
 */
public class InfoItem {

    private String key;
    private String value;

    public InfoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
