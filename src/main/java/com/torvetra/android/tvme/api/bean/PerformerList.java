/*
 * One page of Performer entries, each with an image url and its size.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Performer list.
 */
public class PerformerList {
	
	/**
	 * Always printed, as 0 if absent.
	 */
	public int pageTotal;
	
	public ArrayList<Performer> performers;

    @Override
    public String toString() {
        return "PerformerList:{[pageTotal:" + pageTotal + "],[" + (performers != null ? "performers:" + performers : "")
                + "]}";
    }


    /**
     * The type Performer.
     */
    public class Performer {//演职人员类

		public String fileurl;
	
		/**
		 * Image height as an int, while PicFile keeps its height as a String.
		 */
		public int high;
	
		public String performerid;
	
		public String performername;
	
		/**
		 * Width as an int, printed even when 0.
		 */
		public int width;

        @Override
        public String toString() {
            // high and width always appear, and null strings are skipped.
            return "Performer:{[" + (fileurl != null ? "fileurl:" + fileurl + "],[" : "") + "high:" + high + "],["
                    + (performerid != null ? "performerid:" + performerid + "],[" : "")
                    + (performername != null ? "performername:" + performername + "],[" : "") + "width:" + width + "]}";
        }
    }
}
