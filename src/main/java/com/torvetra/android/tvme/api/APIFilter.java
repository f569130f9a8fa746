/*
 * Decides whether a Content response may be used and shows a long toast for failures. The
 * HTTP-level statusCode is checked first; only for an OK status is the server's responsecode
 * checked in filterOK. The offline status and any status code not listed count as success with no
 * message.
 */
package com.torvetra.android.tvme.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.config.Constants;
import com.torvetra.android.tvme.api.config.StatusCode;

public class APIFilter {

	public static boolean filter(Context context, Content<?> response) {
		// A null response fails with no log and no toast.
		if (response == null)
			return false;
		
		Logger.e("APIFilter", "友情提示:responsecode->" + response.responsecode + ",statusCode->" + response.statusCode);

		boolean result = false;
		// Collects the failure text; a non-empty buffer is what triggers the toast.
		StringBuffer sb = new StringBuffer();

		switch (response.statusCode) {
		case StatusCode.STATUS_CODE_OFFLINE:
			result = true;
			break;
		case StatusCode.STATUS_CODE_HTTP_OK:
			// request OK,Then check response code.
			result = filterOK(context, sb, response);
			break;
		case StatusCode.STATUS_CODE_UNAVAILABLE:
		// A plain 404 shares the unavailable status's message.
		case 404:
			sb.append("连接服务器失败");
			break;
		case StatusCode.STATUS_CODE_SERVER_ERROR:
			sb.append("服务器异常");
			break;
		case StatusCode.STATUS_CODE_FAILS:
			sb.append("网络连接失败");
			break;
		// Unknown status codes pass through as success.
		default:
			result = true;
			break;
		}

		if (!TextUtils.isEmpty(sb)) {
			Messager.showToast(context, sb.toString(), Toast.LENGTH_LONG);
		}
		return result;
	}

	/*
	 * response=>OK,then filter the response content.
	 */
	private static boolean filterOK(Context context, StringBuffer sb, Content<?> response) {
		boolean result = false;

		// Only 0, RESPONSECODE_SUCCESS, 12003 and 90000 pass; every other code fails with a
		// message, and unknown codes put the number in the text, for example 77 ends in "code=77".
		switch (response.responsecode) {
		case 0:
			result = true;
			break;
		case 10001:
			sb.append("请求失败");
			break;
		case Constants.RESPONSECODE_PARAMETER_ERROR:
			sb.append("参数错误");
			break;
		case 10011:
			sb.append("服务器出錯啦");
			break;
		case 10101: // 验证码过期
			sb.append("短信验证码失效");
			break;
		case 10102: // 验证码错误
			sb.append("短信验证码错误");
			break;
		case 11001:
			sb.append("该手机尚未注册或未绑定手机号");
			break;
		case 11002:
			sb.append("用户未注册");
			break;
		case 12002:
			sb.append("用户名或密码错误");
			break;
		case 12001:
			sb.append("用户已存在");
			break;
		case Constants.RESPONSECODE_SUCCESS:
		case 12003:
		case 90000:
			result = true;
			break;
		case 12005:
		case 13001:
			sb.append("服务器异常");
			break;
		case 12006:
			sb.append("沒有数据");
			break;
		default:
			sb.append("出错啦，code=" + response.responsecode);
			break;
		}

		if (!TextUtils.isEmpty(sb)) {
			Messager.showToast(context, sb.toString(), Toast.LENGTH_LONG);
		}

		return result;
	}
}
