/*
 * A search history entry: module, date, display text and row id.
 */
package com.torvetra.android.tvme.api.bean;

public class SearchHistory {

    public String module;

    public String date;

    public String display;

    public int _id;

    @Override
    public String toString() {
        // Returns only the display text, or "" when it is null, never the other fields.
        return display != null ? display : "";
    }
}
