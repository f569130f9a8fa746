package com.torvetra.android.tvme.utils;

public class NullUtils {

    // Only the loop variable is cleared; the caller's references are unchanged.
    public static void setObjNull(Object... objects) {
        if (objects != null) {
            for (Object object : objects) {
                object = null;
            }
        }
    }

}
