package com.torvetra.android.tvme.remotecontroller.persistent;

/**
 * Holds table names. The comment on TV lists the columns that DBHelper creates for it.
 */
public interface Tables {
	/**
	 * id 主键自增
	 * ip TV ip地址
	 * name TV 名称
	 * width TV 屏幕宽度
	 * height TV 屏幕高度
	 * login_time 上次连接TV时间
	 * logout_time 上次离开TV时间
	 * */
	String TV = "t_tv";
}
