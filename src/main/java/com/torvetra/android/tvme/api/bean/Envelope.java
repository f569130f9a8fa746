/*
 * Holds an error code, its detail text and a session string.
 */
package com.torvetra.android.tvme.api.bean;

/**
 * The type Envelope.
 */
public class Envelope {
	
	/**
	 * An int, so it reads 0 when unset and is always printed.
	 */
	public int ROAPError;
	
	public String ROAPErrorDetail;
	
	public String session;

    @Override
    public String toString() {
        // ROAPErrorDetail and session are left out when null.
        return "Envelope:{[ROAPError:" + ROAPError + "],[" + (ROAPErrorDetail != null ? "ROAPErrorDetail:" + ROAPErrorDetail + "],[" : "")
                + (session != null ? "session:" + session : "") + "]}";
    }
}
