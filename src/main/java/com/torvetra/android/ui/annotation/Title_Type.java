/*
 * Title modes: TITLE keeps the bar, NOTITLE hides it, OVERLAY lays it over content.
 */
package com.torvetra.android.ui.annotation;

public enum Title_Type {
	
	/***
	 * 标题栏类型
	 */
	TITLE, NOTITLE, OVERLAY
}
