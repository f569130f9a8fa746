/*
 * Search results split into channels, events, stars and movies, plus a type and a page count.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Search result.
 */
public class SearchResult {
	
	public ArrayList<Channel> channels;
	
	public ArrayList<EventItem> events;
	
	public ArrayList<Star> stars;
	
	/**
	 * Not included in toString output.
	 */
	public ArrayList<Event> movies;
	
	public String type;
	
	/**
	 * An int, always printed.
	 */
	public int pageTotal;

    @Override
    public String toString() {
        // Prints pageTotal, type, channels, events and stars, skipping nulls; movies is not
        // printed.
        return "SearchResult:{[pageTotal:" + pageTotal + "],[" + (type != null ? "type:" + type + "],[" : "")
                + (channels != null ? "channels:" + channels + "],[" : "")
                + (events != null ? "events:" + events + "],[" : "") + (stars != null ? "stars:" + stars : "") + "]}";
    }
}
