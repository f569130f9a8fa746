/*
 * Lists status codes for a network response: 200 and 500 match HTTP, while the negative values
 * mark local outcomes such as no network or a parse failure.
 */
package com.torvetra.android.tvme.api.config;

public interface StatusCode {
	public final static int STATUS_CODE_UNAVAILABLE = -1;
	public final static int STATUS_CODE_FAILS = -2;
	public final static int STATUS_CODE_HTTP_OK = 200;
	public final static int STATUS_CODE_SERVER_ERROR = 500;
	
	public final static int JSON_PARSER_ERROR = -4;
	
	/**
	 * TVMEDal sets this when it is offline and answering from the cache, and sets -1 when it is
	 * offline with nothing cached.
	 */
	public final static int STATUS_CODE_OFFLINE = -5;
	
	public final static int INIT_RETRY_TIMES = 2;
}
