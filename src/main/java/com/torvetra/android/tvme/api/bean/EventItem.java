/*
 * One scheduled program slot on a channel, with its times, live url and logo; Serializable, with a
 * fixed version id.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;

/**
 * The type Event item.
 */
public class EventItem implements Serializable{
	/**
	 * Changing this id stops earlier serialized EventItem data from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	
	public String channelname;
	/**
	 * Both numbers are ints, so 0 is the value when unset.
	 */
	public int channelnumber;
	public int eventnumber;
	public String eventname;
	/**
	 * The start and end times are kept as Strings, so any time comparison needs parsing first.
	 */
	public String starttime;
	public String endtime;
	public String liveurl;
	public String titletimestart;
	public String content;
	public String channellogo;
	
	@Override
    public String toString() {
        // Prints content first and does not follow field order. channelnumber and eventnumber
        // always appear, and null strings are skipped.
        return "EventItem:{[" + (content != null ? "content:" + content + "],[" : "")
                + (channelname != null ? "channelname:" + channelname + "],[" : "") + "channelnumber:"
                + channelnumber + "],[" + (endtime != null ? "endtime:" + endtime + "],[" : "")
                + (eventname != null ? "eventname:" + eventname + "],[" : "")
                + (liveurl != null ? "liveurl:" + liveurl + "],[" : "") + "eventnumber:" + eventnumber + "],["
                + (starttime != null ? "starttime:" + starttime + "],[" : "")
                + (titletimestart != null ? "titletimestart:" + titletimestart + "],[" : "")
                + (channellogo != null ? "channellogo:" + channellogo : "") + "]}";
    }
	
}
