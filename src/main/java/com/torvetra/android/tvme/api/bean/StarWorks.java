/*
 * Wraps a list of Event entries and prints them for logging.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

public class StarWorks {
	public ArrayList<Event> data ; 

	@Override
	public String toString() {
		return "StarWorks [data=" + data + "]";
	}
	
	
}
