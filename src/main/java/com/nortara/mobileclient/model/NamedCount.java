package com.nortara.mobileclient.model;

/**
 * Pairs a name with an integer count; both are fixed by the constructor, as there are no setters.
 */
public class NamedCount {

    private String name;
    private int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }


    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
