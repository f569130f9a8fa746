/*
 * A person's profile with name, photo url, id, job, description, birth details and a photo list;
 * Serializable.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The type Star.
 */
public class Star implements Serializable {
    /**
     * Changing this id breaks deserializing of Star data written earlier.
     */
    private static final long serialVersionUID = -7685200128227343669L;

    public String name;

    public String fileurl;

    public String starid;

    public String job;

    public String description;

    public String birthplace;

    /**
     * Kept as a String, so any date handling needs parsing.
     */
    public String birthdate;

    /**
     * A list of PicFile, which is itself Serializable.
     */
    public ArrayList<PicFile> photos;

    @Override
    public String toString() {
        // Prints the fields roughly in alphabetical order rather than declaration order, skipping
        // each null one.
        return "Star:{[" + (birthdate != null ? "birthdate:" + birthdate + "],[" : "")
                + (birthplace != null ? "birthplace:" + birthplace + "],[" : "")
                + (description != null ? "description:" + description + "],[" : "")
                + (fileurl != null ? "fileurl:" + fileurl + "],[" : "")
                + (job != null ? "job:" + job + "],[" : "") + (name != null ? "name:" + name + "],[" : "")
                + (starid != null ? "starid:" + starid + "],[" : "")
                + (photos != null ? "photos:" + photos : "") + "]}";
    }
}
