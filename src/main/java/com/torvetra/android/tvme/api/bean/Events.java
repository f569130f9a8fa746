/*
 * One page of EventItem results, with the total page count.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Events.
 */
public class Events {
	
	public int pageTotal;
	
	public ArrayList<EventItem> events;

    @Override
    public String toString() {
        // pageTotal is always printed, and events only when it is non-null.
        return "Events:{[pageTotal:" + pageTotal + "],[" + (events != null ? "events:" + events : "") + "]}";
    }
}
