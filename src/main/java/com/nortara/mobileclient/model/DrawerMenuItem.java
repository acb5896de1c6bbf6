/*
 * A drawer row, an icon resource id and a title set once, as ActivityHome builds them for
 * DrawerMenuAdapter.
 */
package com.nortara.mobileclient.model;

public class DrawerMenuItem {

    private int iconRes;
    private String title;

    public DrawerMenuItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
