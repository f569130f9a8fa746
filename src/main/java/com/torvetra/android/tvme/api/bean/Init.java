/*
 * Holds a user id and a session id.
 */
package com.torvetra.android.tvme.api.bean;

/**
 * The type Init.
 */
public class Init {
	
	public String userId;
	
	public String sessionId;

    @Override
    public String toString() {
        // Skips whichever field is null.
        return "Init:{[" + (userId != null ? "userId:" + userId + "],[" : "")
                + (sessionId != null ? "sessionId:" + sessionId : "") + "]}";
    }
}
