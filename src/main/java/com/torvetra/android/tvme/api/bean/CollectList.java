/*
 * Wrapper around a list of Collect items.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Collect list.
 */
public class CollectList {
	
	public ArrayList<Collect> data;

    @Override
    public String toString() {
        // The list is printed under the label "Collect:", not "data:".
        return "CollectList:{[" + (data != null ? "Collect:" + data : "") + "]}";
    }
}
