/*
 * Groups one Star with that person's events and stage photos.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Star detail module.
 */
public class StarDetailModule {
	
	public Star star;
	
	/**
	 * Each Event is printed in full by toString.
	 */
	public ArrayList<Event> events;
	
	public ArrayList<PicFile> stages;

    @Override
    public String toString() {
        // Prints star, events and stages, skipping whichever is null.
        return "StarDetailModule:{[" + (star != null ? "star:" + star + "],[" : "")
                + (events != null ? "events:" + events + "],[" : "") + (stages != null ? "stages:" + stages : "")
                + "]}";
    }
}
