package com.torvetra.android.tvme.api.config;

/**
 * Json返回码
 */
public class Responsecode {
	
}
