/*
 * Wrapper around a list of Event items.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Movie list.
 */
public class MovieList {
	
	public ArrayList<Event> data;

    @Override
    public String toString() {
        // Each Event prints through its own detailed toString.
        return "MovieList:{[" + (data != null ? "data:" + data : "") + "]}";
    }
}
