/*
 * Sliding-menu settings read at runtime from an activity class; none has a default, so each must
 * be given.
 */
package com.torvetra.android.ui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindContentView {
	
	int contentViewRes();

	int behindOffsetRes();
	
	int shadowWidthRes();
	
	int shadowDrawable();
	
	float fadeDegree();
	
	int TouchModeAbove();
	
}
