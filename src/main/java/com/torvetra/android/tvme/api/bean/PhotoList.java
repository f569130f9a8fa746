/*
 * One page of PicFile images.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Photo list.
 */
public class PhotoList {
	
	public int pageTotal;
	
	public ArrayList<PicFile> stages;

    @Override
    public String toString() {
        // The images list prints under the label "stages:".
        return "PhotoList:{[pageTotal:" + pageTotal + "],[" + (stages != null ? "stages:" + stages : "") + "]}";
    }
}
