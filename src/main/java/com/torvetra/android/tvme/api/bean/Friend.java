/*
 * A friend record whose equality rests on three identity fields, and whose natural order follows
 * status.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;

/**
 * The type Friend.
 */
public class Friend implements Serializable,Comparable<Friend>{
	private static final long serialVersionUID = 1L;

	/**
	 * Not used by equals or hashCode.
	 */
	public String avatar;

	public String thirdid;

	public String type;

	public String username;

	public String userid;

	/**
	 * The only field compareTo reads.
	 */
	public int status;

	/**
	 * Transient, so Java serialization skips it and it reads back as 0.
	 */
	public transient int _id;

    @Override
    public String toString() {
        // Shows only thirdid and type.
        return "Friend [" + (thirdid != null ? "thirdid=" + thirdid + ", " : "")
                + (type != null ? "type=" + type : "") + "]";
    }

	@Override
	public int compareTo(Friend another) {
		// Subtracts the statuses: status 2 against 5 gives -3, so the first sorts earlier. Equal
		// statuses give 0 whatever the other fields hold.
		return status - another.status;
	}

	@Override
	public int hashCode() {
		// Combines thirdid, type and username, the same fields equals compares, so equal friends
		// hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((thirdid == null) ? 0 : thirdid.hashCode());
		// With all three fields null the result is 31*31*31 = 29791.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance is never equal to a Friend.
		if (getClass() != obj.getClass())
			return false;
		Friend other = (Friend) obj;
		// Two nulls count as equal, and a null never equals a non-null.
		if (thirdid == null) {
			if (other.thirdid != null)
				return false;
		} else if (!thirdid.equals(other.thirdid))
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		return true;
	}

}
