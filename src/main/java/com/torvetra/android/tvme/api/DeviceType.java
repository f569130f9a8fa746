/*
 * Plain enum of seven device kinds; declaration order fixes each ordinal.
 */
package com.torvetra.android.tvme.api;

public enum DeviceType {  
    APHONE, 
    APAD,
    IPHONE,
    IPAD,
    ATV,
    ITV,
    WEB
}
