/*
 * Holds the default message that showLoadingProgressDialog displays.
 */
package com.torvetra.android.ui.app;

public class Canstant {
    public final static String FETCH = "fetch data, please wait";
}
