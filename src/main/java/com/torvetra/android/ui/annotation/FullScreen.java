/*
 * Marker on an activity class; its presence makes AnnotationUtils turn on the fullscreen window
 * flag.
 */
package com.torvetra.android.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FullScreen {
	
}
