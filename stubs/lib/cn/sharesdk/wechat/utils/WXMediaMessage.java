/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: a message exchanged with the
 * WeChat client.
 */
package cn.sharesdk.wechat.utils;

/**
 * 微信消息
 */
public class WXMediaMessage {

	/** 消息内容 */
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** 消息内容的类型 */
	public interface IMediaObject {
	}
}
