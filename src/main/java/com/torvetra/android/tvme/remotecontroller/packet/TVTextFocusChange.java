/*
 * Sent when a text field on the TV gains focus; carries the input type and the field's current
 * text for the soft keyboard.
 */
package com.torvetra.android.tvme.remotecontroller.packet;

/**
 * (OPEN_FOCUS)电视端文本框获得焦点、要求弹出软键盘的包，类型11：文本类型和原文
 */
public class TVTextFocusChange extends Packet {

	private int inputType;
	private String oriText;

	public TVTextFocusChange(byte type) {
		super(type);
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public void setOriText(String oriText) {
		this.oriText = oriText;
	}
}
