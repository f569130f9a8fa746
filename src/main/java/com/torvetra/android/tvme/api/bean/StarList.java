/*
 * Wrapper around a list of Star entries.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Star list.
 */
public class StarList {

    public ArrayList<Star> data;

    @Override
    public String toString() {
        // Prints every Star in full, photos included.
        return "StarList:{[" + (data != null ? "data:" + data : "") + "]}";
    }
}
