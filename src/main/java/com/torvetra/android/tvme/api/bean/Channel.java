/*
 * Holds one channel's name, number, logo and live urls, and its list of EventItem entries.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Channel.
 */
public class Channel {
	
	public String channelname;
	public int channelnumber;
	public String logourl;
	public String liveurl;
	/**
	 * Its own toString is called inside this class's toString, so logging a channel also prints
	 * every event in it.
	 */
	public ArrayList<EventItem> events;

    @Override
    public String toString() {
        // channelnumber is printed even when unset, as 0; only the string and list fields are
        // skipped when null.
        return "Channel:{[" + (channelname != null ? "channelname:" + channelname + "],[" : "") + "channelnumber:"
                + channelnumber + "],[" + (logourl != null ? "logourl:" + logourl + "],[" : "")
                + (liveurl != null ? "liveurl:" + liveurl + "],[" : "") + (events != null ? "events:" + events : "")
                + "]}";
    }
}
