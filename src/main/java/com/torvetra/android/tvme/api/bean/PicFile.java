/*
 * An image url with its height and width kept as strings; Serializable.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;

/**
 * The type Pic file.
 */
public class PicFile implements Serializable {
	
	/**
	 * Changing this id breaks reading of PicFile data serialized earlier.
	 */
	private static final long serialVersionUID = 1929L;
	
	public String fileurl;
	
	/**
	 * A String here, so any arithmetic needs parsing.
	 */
	public String high;
	
	public String width;

    @Override
    public String toString() {
        // Prints fileurl, high and width, skipping each null one.
        return "PicFile:{[" + (fileurl != null ? "fileurl:" + fileurl + "],[" : "")
                + (high != null ? "high:" + high + "],[" : "") + (width != null ? "width:" + width : "") + "]}";
    }
}
