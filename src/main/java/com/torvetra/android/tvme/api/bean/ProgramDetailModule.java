/*
 * Groups an Event with its stage photos, performers and comments.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Program detail module.
 */
public class ProgramDetailModule {
	
	public Event event;
	
	public ArrayList<PicFile> stages;
	
	/**
	 * Reuses the inner Performer class from PerformerList.
	 */
	public ArrayList<PerformerList.Performer> performers;
	
	public Comments comments;

    @Override
    public String toString() {
        // Prints performers before stages, which is not the order the fields are declared in.
        return "ProgramDetailModule:{[" + (event != null ? "event:" + event + "],[" : "")
                + (performers != null ? "performers:" + performers + "],[" : "")
                + (stages != null ? "stages:" + stages + "],[" : "") + (comments != null ? "comments:" + comments : "")
                + "]}";
    }
}
