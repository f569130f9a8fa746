package com.torvetra.android.tvme.api.bean;

/**
 * The type Account info.
 */
public class AccountInfo {
    /**
     * The _id.
     */
    public int _id;

    /**
     * The Name.
     */

    public String name;

    /**
     * The User id.
     */
    // user id
    public String userId;

    /**
     * The Thirdid.
     */
    public String thirdid;

    /**
     * The Url.
     */
    public String url;

    /**
     * The Type.
     */
    public String type;
	
	/**
	 * Public no-argument constructor; fields stay null or 0 until assigned.
	 */
	public AccountInfo() {
	}

    @Override
    public String toString() {
        // Null string fields are left out of the output entirely, while _id is always printed, so
        // an unset id shows as 0.
        return "Account [_id=" + _id + ", " + (name != null ? "name=" + name + ", " : "")                 + (userId != null ? "userId=" + userId + ", " : "")
                + (thirdid != null ? "thirdid=" + thirdid + ", " : "") + (url != null ? "url=" + url + ", " : "")
                + (type != null ? "type=" + type : "") + "]";
    }


}
