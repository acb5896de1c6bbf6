package com.nortara.mobileclient.model;

/**
 * Holds one public text field, initialized so it starts non-null.
 */
public class Notice {
    public String text = "";
}
