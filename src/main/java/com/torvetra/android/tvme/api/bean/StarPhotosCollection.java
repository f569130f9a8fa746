/*
 * Holds one page of star results: the list of actors and directors, plus the total number of
 * pages.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

public class StarPhotosCollection {
	public ArrayList<Star> stars ; //演员、导演数据集合 
	public int pageTotal ; // 总共多少页 
	@Override
	public String toString() {
		return "StarPhotosCollection:{[pageTotal:" + pageTotal + "]," +
				"[" + (stars != null ? "stars:" + stars : "") + "]}";
	}
	
}
