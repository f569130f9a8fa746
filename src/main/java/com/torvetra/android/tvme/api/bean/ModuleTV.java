/*
 * Groups a list of EpgType entries with one MomentEvent.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Module tv.
 */
public class ModuleTV {
	
	/**
	 * Reuses the inner class from EpgTypes.
	 */
	public ArrayList<EpgTypes.EpgType> types;

	public MomentEvent momentEvent;

    @Override
    public String toString() {
        // Either part is left out of the output when null.
        return "ModuleTV:{[" + (types != null ? "types:" + types + "],[" : "")
                + (momentEvent != null ? "momentEvent:" + momentEvent : "") + "]}";
    }
}
