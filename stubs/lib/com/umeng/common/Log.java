/*
 * Stand-in for the Umeng SDK's log switch (com.umeng.common.Log), which no registry serves: when
 * LOG is on, the stand-in analytics calls write what they receive to the Android log.
 */
package com.umeng.common;

/**
 * 友盟日志开关.
 */
public class Log {

	/** Whether the Umeng stand-ins write to the Android log. */
	public static boolean LOG = false;

}
