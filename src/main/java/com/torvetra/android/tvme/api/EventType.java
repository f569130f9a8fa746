/*
 * Plain enum of five event kinds; declaration order fixes each ordinal.
 */
package com.torvetra.android.tvme.api;

public enum EventType {  
    remind, 
    store, 
    comment,
    share,
    glance
}
