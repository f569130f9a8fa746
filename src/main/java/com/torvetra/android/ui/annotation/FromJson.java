/*
 * Empty marker; with no @Retention it gets class retention, unseen by reflection.
 */
package com.torvetra.android.ui.annotation;

public @interface FromJson {

}
