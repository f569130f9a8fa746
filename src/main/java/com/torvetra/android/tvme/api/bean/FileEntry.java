/*
 * Pairs a File with a free-text info string.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.File;

/**
 * The type File entry.
 */
public class FileEntry { 
	
	 /**
	  * Leaves file null; toString then omits it.
	  */
	 public FileEntry() {}

	/**
	 * A null path makes new File(path) throw NullPointerException.
	 */
	public FileEntry(String path) {
		file = new File(path);
	}

	public File file;

	     public String info;

    @Override
    public String toString() {
        // Uses File.toString, which prints the path string.
        return "{FileEntry,[" + (file != null ? "file=" + file + ", " : "") + (info != null ? "info=" + info : "") + "]}";
    }
}
