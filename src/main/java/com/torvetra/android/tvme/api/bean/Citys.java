/*
 * Nested tree of place names: the top level holds a list of City nodes, and each node can hold
 * more City nodes.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.List;

/**
 * The type Citys.
 */
public class Citys {
	
	/**
	 * Holds the top-level nodes. Each node may carry its own childs list, to any depth.
	 */
	public List<City> childs;

    @Override
    public String toString() {
        return "Citys:{[" + (childs != null ? "childs:" + childs : "") + "]}";
    }

    /**
     * The type City.
     */
    public class City {
		
		public String name;
		
		public List<City> childs;

        @Override
        public String toString() {
            // Prints the childs list before name, recursing through the whole subtree.
            return "City:{[" + (childs != null ? "childs:" + childs + "],[" : "") + (name != null ? "name:" + name : "")
                    + "]}";
        }
    }

}
