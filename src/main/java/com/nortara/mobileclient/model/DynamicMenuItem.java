/*
 * HomeLoadTask builds one from each "title|url" line of the menu text, with both parts trimmed;
 * neither value changes afterwards.
 */
package com.nortara.mobileclient.model;

/**
 * One page of the server's dynamic menu: its drawer title and the URL WebViewFragment opens.
 */
public class DynamicMenuItem {

    private String title;
    private String url;

    public DynamicMenuItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
