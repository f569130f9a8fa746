/*
 * Activity title settings; by default the title stays and headerRes 0 adds no custom header.
 */
package com.torvetra.android.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Header {
	
	int headerRes() default 0;

	Title_Type type() default Title_Type.TITLE;
	
}
