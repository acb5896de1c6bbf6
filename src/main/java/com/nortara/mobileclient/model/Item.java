/*
 * Plain holder of four public text fields, read and written directly.
 */
package com.nortara.mobileclient.model;

public class Item {
    public String code;
    public String title;
    public String symbol;
    public String summary;

}
