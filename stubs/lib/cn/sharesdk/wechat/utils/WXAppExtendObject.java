/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the app-extend content of a
 * WeChat message.
 */
package cn.sharesdk.wechat.utils;

/**
 * 微信中第三方应用的扩展消息
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
