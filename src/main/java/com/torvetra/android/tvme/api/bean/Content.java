package com.torvetra.android.tvme.api.bean;

/**
 * The type Content.
 *
 * @param <T> the type parameter
 */
public class Content<T> {
	
	/**
	 * Primitive int, so it defaults to 0 when never set.
	 */
	public int statusCode;

    public int responsecode;

    /**
     * Payload type is chosen by the caller; toString omits it when it is null.
     */
    public T data;

    @Override
    public String toString() {
        return "Content:{[statusCode:" + statusCode + "],[responsecode:" + responsecode +"],[" + (data != null ? "data:" + data : "") + "]}";
    }
}
