/*
 * Plain holder for one cached entry, with a row id, a save time, a url and a data string, plus a
 * toString for logging.
 */
package com.torvetra.android.tvme.api.bean;

/**
 * The type Cache data.
 */
public class CacheData {
	
	public int _id;
	
	public String saveTime;
	
	public String url;
	
	public String data;

    @Override
    public String toString() {
        // Each null string field is left out; _id is an int and is always printed, so a fresh
        // object gives "CacheData:{[_id:0],[]}".
        return "CacheData:{[_id:" + _id + "],[" + (saveTime != null ? "saveTime:" + saveTime + "],[" : "")
                + (url != null ? "url:" + url + "],[" : "") + (data != null ? "data:" + data : "") + "]}";
    }
}
