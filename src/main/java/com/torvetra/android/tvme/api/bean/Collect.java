/*
 * Holds one collected item's fields, all strings except starnames, with a toString for logging.
 */
package com.torvetra.android.tvme.api.bean;

/**
 * The type Collect.
 */
public class Collect {
	
	public String category;
	
	public String ccontent;
	
	public String collectid;
	
	public String eventname;
	
	/**
	 * Held as a String here, while Event and EventItem hold eventnumber as an int.
	 */
	public String eventnumber;
	public String picfile;
	
	/**
	 * Typed as Object, so its printed form depends on the runtime type's own toString.
	 */
	public Object starnames;
	
	public String startype;

    @Override
    public String toString() {
        // Prints the fields in declaration order and skips every null one. If startype is null, a
        // trailing "],[" from the last present field stays before "]}".
        return "Collect:{[" + (category != null ? "category:" + category + "],[" : "")
                + (ccontent != null ? "ccontent:" + ccontent + "],[" : "")
                + (collectid != null ? "collectid:" + collectid + "],[" : "")
                + (eventname != null ? "eventname:" + eventname + "],[" : "")
                + (eventnumber != null ? "eventnumber:" + eventnumber + "],[" : "")
                + (picfile != null ? "picfile:" + picfile + "],[" : "")
                + (starnames != null ? "starnames:" + starnames + "],[" : "")
                + (startype != null ? "startype:" + startype : "") + "]}";
    }
}
