/*
 * Wrapper around a list of Friend records.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Friends.
 */
public class Friends {
	
	public ArrayList<Friend> data;

    @Override
    public String toString() {
        // Prints each Friend through its short toString.
        return "Friends:{[" + (data != null ? "data:" + data : "") + "]}";
    }
}
