package com.torvetra.android.tvme.api.utils;

public class NullUtils {

    /**
     * Assigns null to the loop variable for each given object; the
     * caller's own references are not changed.
     */
    public static void setObjNull(Object... obj) {
        // Reassigning o changes only the local copy, so neither the array elements nor the
        // caller's variables become null.
        if (obj != null) {
            for (Object o : obj) {
                o = null;
            }
        }
    }
}
