/*
 * Enumerates two program kinds, star and program.
 */
package com.torvetra.android.tvme.api;

public enum ProgramType {
	
	star,
	
	program;

}
