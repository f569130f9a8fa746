/*
 * Marks a field to be set, at runtime by reflection, to the view with this id.
 */
package com.torvetra.android.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FindById {
	int value();
}
