/*
 * Mutable holder for one followed account plus its selection flag.
 */
package com.torvetra.android.tvme.module.sns.bean;

public class Following {
	/** 昵称 */
	public String screeName;
	/** 简介 */
	public String description;
	/** 账号id */
	public String uid;
	/** 是否选中 */
	public boolean checked;
}
