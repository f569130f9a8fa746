/*
 * Enumerates three ranking kinds: hot movies, TV series and stars.
 */
package com.torvetra.android.tvme.api;

public enum RankType {
	
	hot_movie,
	
	hot_tvseries,
	
	hot_star;

}
