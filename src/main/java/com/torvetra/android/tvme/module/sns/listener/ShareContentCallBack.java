/*
 * Rewrites share parameters in place for each platform, chosen by comparing platform.getName()
 * with each platform's NAME. Platforms that match no branch pass through untouched. Each branch
 * casts paramsToShare to that platform's ShareParams subtype, drops the local image path and
 * adjusts text and title.
 */
package com.torvetra.android.tvme.module.sns.listener;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareContentCallBack implements ShareContentCustomizeCallback {

	public ShareContentCallBack(){

	}

	// 根据不同平台分别处理分享内容，实现不同平台定制不同的分享内容
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (SinaWeibo.NAME.equals(platform.getName())) {
			SinaWeibo.ShareParams sp = (SinaWeibo.ShareParams) paramsToShare;
			// 将图片设为空，去掉图片
			sp.imagePath = null;
			// String concatenation turns a null text into the literal "null" followed by the
			// credit suffix instead of failing.
			String text = sp.text;
			sp.text = text + ",来自@样例台";
		} else if (TencentWeibo.NAME.equals(platform.getName())) {
			TencentWeibo.ShareParams sp = (TencentWeibo.ShareParams) paramsToShare;
			// 将图片设为空，去掉图片
			sp.imagePath = null;
			String text = sp.text;
			sp.text = text + ",来自 @sampletvapp";
		} else if (QQ.NAME.equals(platform.getName())) {
			QQ.ShareParams sp = (QQ.ShareParams) paramsToShare;
			sp.imagePath = null;
			// Strips #, [ and ] and copies the result to title, then appends a bracketed suffix to
			// text only. For example "#Match# [Live]" gives the title "Match Live" and the text
			// "Match Live" plus the suffix. Text must be non-null here and in the QZone and WeChat
			// branches.
			sp.text = sp.text.replace("#", "").replace("[","").replace("]", "");
			sp.title = sp.text;
			String text = sp.text;
			sp.text = text + "[样例台]";
		} else if(QZone.NAME.equals(platform.getName())){
			QZone.ShareParams sp = (QZone.ShareParams) paramsToShare;
			// Only title gets the stripped text; text itself keeps its #, [ and ] characters.
			sp.title = sp.text.replace("#", "").replace("[","").replace("]", "");
			sp.imagePath = null;//去掉图片
		}else if (Wechat.NAME.equals(platform.getName())) {
			Wechat.ShareParams sp = (Wechat.ShareParams) paramsToShare;
			sp.imagePath = null;
			sp.shareType = 4;
			sp.text = sp.text.replace("#", "").replace("[","").replace("]", "");
			// Full-width commas become CRLF line breaks and title copies the result, so "A，B" ends
			// up as A and B on separate lines.
			sp.text = sp.text.replace("，","\r\n");
			sp.title = sp.text;

			// An empty or null url, and likewise imageUrl below, falls back to a fixed site
			// default.
			if(TextUtils.isEmpty(sp.url)){
				sp.url = "http://www.appsite.example";
			}

			if(TextUtils.isEmpty(sp.imageUrl)){
				sp.imageUrl = "http://file.appsite.example/icon.png";
			}
		}else if (WechatMoments.NAME.equals(platform.getName())) {
			WechatMoments.ShareParams sp = (WechatMoments.ShareParams) paramsToShare;
			sp.imagePath = null;
			sp.shareType = 4;
			// Same as the WeChat branch, except that full-width commas are kept.
			sp.text = sp.text.replace("#", "").replace("[","").replace("]", "");
			sp.title = sp.text;

			if(TextUtils.isEmpty(sp.url)){
				sp.url = "http://www.appsite.example";
			}

			if(TextUtils.isEmpty(sp.imageUrl)){
				sp.imageUrl = "http://file.appsite.example/icon.png";
			}

		}
	}
}
