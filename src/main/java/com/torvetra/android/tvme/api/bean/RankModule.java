/*
 * Groups a list of TopTypes.TopType entries with lists of Event and Star.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Rank module.
 */
public class RankModule {
	
	public ArrayList<TopTypes.TopType> ranks;
	
	/**
	 * Uses Event, so each entry carries stars and grade.
	 */
	public ArrayList<Event> movies;
	
	public ArrayList<Star> stars;

    @Override
    public String toString() {
        // Prints ranks, movies and stars in that order, skipping each null list.
        return "RankModule:{[" + (ranks != null ? "ranks:" + ranks + "],[" : "")
                + (movies != null ? "movies:" + movies + "],[" : "") + (stars != null ? "stars:" + stars : "") + "]}";
    }
}
