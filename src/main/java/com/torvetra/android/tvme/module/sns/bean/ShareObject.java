/*
 * Groups a title, description, url and local path for sharing. It is Serializable, so it can be
 * stored in a Bundle or Intent extra; the constructor only assigns the values given.
 */
package com.torvetra.android.tvme.module.sns.bean;

import java.io.Serializable;

public class ShareObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;

	public String description;

	public String url;

	public String localPath;

	public ShareObject(String title,String description,String url,String localPath) {
		this.title = title;
		this.description = description;
		this.url = url;
		this.localPath = localPath;
	}
}
