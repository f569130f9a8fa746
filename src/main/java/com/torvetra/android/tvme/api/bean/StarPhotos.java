/*
 * One page of PicFile photos with a total page count.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Star photos.
 */
public class StarPhotos {
	
	public int pageTotal;

	public ArrayList<PicFile> photos;

    @Override
    public String toString() {
        // pageTotal is always printed, and photos only when non-null.
        return "StarPhotos:{[pageTotal:" + pageTotal + "],[" + (photos != null ? "photos:" + photos : "") + "]}";
    }
}
