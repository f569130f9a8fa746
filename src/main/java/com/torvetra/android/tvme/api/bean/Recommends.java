/*
 * Wrapper around a list of Recommend entries, each holding info, path, reference, title and type
 * strings.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The type Recommends.
 */
public class Recommends {

    /**
     * Recommend list
     */
    public ArrayList<Recommend> recommends;

    /**
     * Only the list is printed.
     */
    @Override
    public String toString() {
        return "Recommends:{[" + (recommends != null ? "recommends:" + recommends : "") + "]}";
    }

    /**
     * The type Recommend.
     */
    public class Recommend implements Serializable {
        /**
         * Pins the serialized form of Recommend to version 1L.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Info
         */
        public String info;
        /**
         * Path
         */
        public String path;
        /**
         * Reference
         */
        public String reference;
        /**
         * Title
         */
        public String title;
        /**
         * type
         */
        public String type;

        /**
         * All five fields are strings, and each one is skipped when null.
         */
        @Override
        public String toString() {
            // Prints in declaration order. If type is null, a trailing "],[" is left before "]}".
            return "Recommend:{[" + (info != null ? "info:" + info + "],[" : "")
                    + (path != null ? "path:" + path + "],[" : "")
                    + (reference != null ? "reference:" + reference + "],[" : "")
                    + (title != null ? "title:" + title + "],[" : "") + (type != null ? "type:" + type : "") + "]}";
        }
    }
}
