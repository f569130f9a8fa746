/*
 * Holds a list of TopType entries, each a description and a top key, with toString methods that
 * print only the fields that are not null.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

public class TopTypes {
	public ArrayList<TopType> data ;
	
	@Override
	public String toString() {
		return "TopTypes:{["
				+ (data != null ? "data:" + data  : "") +"]}";
	}
/**
 * TopType is an inner, non-static class, so creating one needs an enclosing TopTypes instance.
 */
public class TopType{

	public String description;
	public String top;
	

	@Override
	public String toString() {
		return "TopTypes:{["
				+ (description != null ? "topDescription:" + description + "],["  : "")
				+ (top != null ? "topKey:" + top : "") +"]}";
	}

	
}
	
	
}
