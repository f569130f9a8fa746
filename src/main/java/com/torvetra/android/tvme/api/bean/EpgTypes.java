/*
 * Wrapper for a list of EpgType entries, each with a numeric id, a name key and a display name.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Epg types.
 */
public class EpgTypes {
	
	public ArrayList<EpgType> data;

    @Override
    public String toString() {
        // The list is printed under the label "types:".
        return "EpgTypes:{[" + (data != null ? "types:" + data : "") + "]}";
    }

    /**
     * The type Epg type.
     */
    public class EpgType {
		
		public int id;

        public String namekey;
		
		public String name;

        @Override
        public String toString() {
            // Prints under the label "ChannelType", so search logs for that text rather than the
            // class name.
            return "ChannelType:{[id:" + id + "],[" + (name != null ? "name:" + name + "],[" : "")
                    + (namekey != null ? "namekey:" + namekey : "") + "]}";
        }
    }
}
