/*
 * Login channels; each constant's name is sent as the loginType parameter.
 */
package com.torvetra.android.tvme.api;

public enum AccountType {
	TYPE_PHONE,
	TYPE_WB_SN,
	TYPE_WB_TX,
	TYPE_QQ;
}
