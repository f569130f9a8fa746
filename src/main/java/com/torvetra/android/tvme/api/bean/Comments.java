/*
 * One page of user comments, with the page count beside the list of Comment entries.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

/**
 * The type Comments.
 */
public class Comments {
	
	/**
	 * An int, so it is printed as 0 when absent.
	 */
	public int pageTotal;
	
	public ArrayList<Comment> comments;

    @Override
    public String toString() {
        return "Comments:{[pageTotal:" + pageTotal + "],[" + (comments != null ? "comments:" + comments : "") + "]}";
    }

    /**
     * The type Comment.
     */
    public class Comment {
		
		public String date;
		public String message;
		/**
		 * The rating is kept as a String, so any numeric use needs parsing.
		 */
		public String rating;
		public String user;

        @Override
        public String toString() {
            // Prints date, message, rating and user, skipping each one that is null.
            return "Comment:{[" + (date != null ? "date:" + date + "],[" : "")
                    + (message != null ? "message:" + message + "],[" : "")
                    + (rating != null ? "rating:" + rating + "],[" : "") + (user != null ? "user:" + user : "") + "]}";
        }
    }
}
