/*
 * Describes a single program, with text, media urls and numeric ratings; Serializable so instances
 * can be passed as serialized objects.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;

/**
 * The type Event.
 */
public class Event implements Serializable{
	/**
	 * If this value changes, streams written under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

    public String category;
	
	public String content;
	
	public String cntid;
	
	public String eventname;
	
	/**
	 * Kept as a String, unlike the float stars and grade fields.
	 */
	public String commentcount;
	
	public String duration;
	
	/**
	 * Primitive float: it is 0.0 when absent and cannot be told apart from a real zero.
	 */
	public float stars;
	
	public String year;
	
	public String picfileurl;
	
	public String playurl;
	
	/**
	 * An int here, but a String in Collect.
	 */
	public int eventnumber;
	
	public float grade;

    @Override
    public String toString() {
        // stars, eventnumber and grade are primitives and always appear; for example, stars 4.5
        // prints "stars:4.5". Every null string field is skipped.
        return "Event:{[" + (category != null ? "category:" + category + "],[" : "")
                + (content != null ? "content:" + content + "],[" : "") + (cntid != null ? "cntid:" + cntid + "],[" : "")
                + (eventname != null ? "eventname:" + eventname + "],[" : "")
                + (commentcount != null ? "commentcount:" + commentcount + "],[" : "")
                + (duration != null ? "duration:" + duration + "],[" : "") + "stars:" + stars + "],["
                + (year != null ? "year:" + year + "],[" : "")
                + (picfileurl != null ? "picfileurl:" + picfileurl + "],[" : "")
                + (playurl != null ? "playurl:" + playurl + "],[" : "") + "eventnumber:" + eventnumber + "],[grade:"
                + grade + "]}";
    }

}
