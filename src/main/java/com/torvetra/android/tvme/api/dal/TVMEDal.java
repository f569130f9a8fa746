/*
 * Fetches server responses through NetworkManager and keeps a copy of each cacheable body in
 * CacheDao, keyed by the hash of the URL and parameters. getDataLogic decides on each call. With a
 * network and a cache row stamped with the current StringTools.getDate(0) value, it answers from
 * the cache. Otherwise it calls httpRequest and stores or refreshes the body. Without a network it
 * returns any cached body, whatever its date. httpRequest picks get, post or upload and passes
 * HTTP 200 replies to checkSid, which marks expired sessions so they are not cached.
 */
package com.torvetra.android.tvme.api.dal;

import android.content.Context;
import android.text.TextUtils;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.api.bean.CacheData;
import com.torvetra.android.tvme.api.bean.FileEntry;
import com.torvetra.android.tvme.api.config.Constants;
import com.torvetra.android.tvme.api.config.StatusCode;
import com.torvetra.android.tvme.api.db.CacheDao;
import com.torvetra.android.tvme.api.net.NetResponse;
import com.torvetra.android.tvme.api.net.NetworkManager;
import com.torvetra.android.tvme.api.net.NetworkUtil;
import com.torvetra.android.tvme.api.utils.StringTools;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络抓取层
 */
public class TVMEDal implements IDal {

	public static final int LEVEL_NET = 1;
	public static final int LEVEL_DB = 2;
	public static final int LEVEL_FILEL = 3;
	private static final String TAG = TVMEDal.class.getSimpleName();
	private Context mContext;
	public NetworkManager mNetworkManager;
	private CacheDao mCacheDao;

	public TVMEDal(final Context c) {
		mContext = c;
		mNetworkManager = NetworkManager.getInstance();

		mCacheDao = CacheDao.getInstance(mContext);
	}
 

	@Override
	public NetResponse getData(HashMap<String, String> parameters,
			String url, String method, boolean needCache) {
		return getDataLogic(parameters, url, method, needCache);

	}

	@Override
	public NetResponse getData(HashMap<String, String> parameters, String url,
			String method, boolean needCache, FileEntry... entries) {
		return getDataLogic(parameters, url, method, needCache, entries);
	}

	private NetResponse getDataLogic(HashMap<String, String> parameters,
			String url, String method, boolean needCache,
			FileEntry... entries) {
		NetResponse mResponse = new NetResponse();
		String date = StringTools.getDate(0);
		String mapString = StringTools.map2String(url, parameters);
		// 缓存以请求地址和参数的哈希值为键
		mapString = mapString.hashCode() + "";
		try {
			CacheData cacheData = mCacheDao.getDataByUrl(mapString);
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				if (cacheData != null && !TextUtils.isEmpty(cacheData.data)) {
					// A cached body is served only when it carries the current date string and the
					// caller asked for caching; otherwise the request goes out.
					if (cacheData.saveTime.equals(date) && needCache) {
						mResponse.result = URLDecoder.decode(cacheData.data);
					} else {
						mResponse = httpRequest(parameters, url, method,
								entries);
						// The stored copy is refreshed only for a 200 reply that is not an expired
						// session, has a non-empty body without the text Exception, and was
						// requested with needCache.
						if (mResponse.statusCode == StatusCode.STATUS_CODE_HTTP_OK
								&& mResponse.responsecode != Constants.RESPONSECODE_SESSION_EXPIRED
								&& !TextUtils.isEmpty(mResponse.result)
								&& needCache) {
							if (!mResponse.result.contains("Exception")){
							cacheData.saveTime = date;
							// Bodies are URL-encoded for storage and decoded with URLDecoder when
							// read back.
							cacheData.data = URLEncoder
									.encode(mResponse.result);
							mCacheDao.update(cacheData);
							}
						}
					}
				} else {
					mResponse = httpRequest(parameters, url, method,
							entries);
					cacheData = new CacheData();
					cacheData.url = mapString;
					// A first copy needs only a non-null body; insert errors are logged, and the
					// fetched response is still returned.
					if (mResponse.statusCode == StatusCode.STATUS_CODE_HTTP_OK
							&& mResponse.responsecode != Constants.RESPONSECODE_SESSION_EXPIRED
							&& mResponse.result != null && needCache) {
						cacheData.data = URLEncoder.encode(mResponse.result);
						cacheData.saveTime = date;
						try {
							mCacheDao.insert(cacheData);
						} catch (Exception e) {
							Logger.e(TAG, e.getLocalizedMessage());
						}
					}
				}
			} else {
				mResponse = new NetResponse();
				try {
					// Offline, the cached body is returned regardless of its date or needCache,
					// flagged STATUS_CODE_OFFLINE so callers can tell it from a live reply.
					if (cacheData != null && !TextUtils.isEmpty(cacheData.data)) {
						mResponse.result = URLDecoder.decode(cacheData.data);
						mResponse.statusCode = StatusCode.STATUS_CODE_OFFLINE;
					} else {
						mResponse.statusCode = StatusCode.STATUS_CODE_UNAVAILABLE;
					}
				} catch (Exception e) {
					try {
						Logger.e(TAG, e.getLocalizedMessage());
						mResponse.statusCode = StatusCode.STATUS_CODE_UNAVAILABLE;
					} catch (Exception e2) {
						Logger.e(TAG, e2.getLocalizedMessage());
					}
				}
			}
		} catch (Exception e) {
			// Any other failure, such as a null method, is logged, and whatever response was built
			// so far is returned.
			Logger.e(TAG, e.getLocalizedMessage());
		}

		return mResponse;

	}

	@Override
	public boolean save(String sid, String url, String data) {

		return false;
	}

	private NetResponse httpRequest(HashMap<String, String> parameters,
			String url, String method, FileEntry... entries) {

		Logger.d(TAG,
				"[\r\nurl:" + url + ",\r\n" + "parameters:"
						+ StringTools.map2String(parameters) + ",\r\n"
						+ "method:" + method + ",\r\n]\r\n");
		NetResponse mDataJsonResponse = new NetResponse();
		// A non-empty entries array sends the request through upload for GET as well as POST; a
		// method other than these two leaves the fresh default NetResponse.
		if (method.equals(Constants.HTTP_METHOD_POST)) {
			if (entries != null && entries.length > 0) {
				mDataJsonResponse = mNetworkManager.upload(mContext, url,
						parameters, entries);
			} else {
				mDataJsonResponse = mNetworkManager.post(mContext, parameters,
						url);
			}
		} else if (method.equals(Constants.HTTP_METHOD_GET)) {
			if (entries != null && entries.length > 0) {
				mDataJsonResponse = mNetworkManager.upload(mContext, url,
						parameters, entries);
			} else {
				mDataJsonResponse = mNetworkManager.get(mContext, parameters,
						url);
			}
		}

		// Only HTTP 200 replies are inspected for an expired session.
		if (mDataJsonResponse.statusCode == StatusCode.STATUS_CODE_HTTP_OK) {
			mDataJsonResponse = checkSid(mDataJsonResponse);
		}
		return mDataJsonResponse;
	}

	/**
	 * Codes 10001 and 10002 in the body both map to RESPONSECODE_SESSION_EXPIRED, and any other
	 * code resets responsecode to 0; a JSON parse error leaves it as it was.
	 */
	private NetResponse checkSid(NetResponse response) {
		if (response != null) {
			try {
				int error_code = getResponsecode(response.result);
				// 10001、10002 表示 session 无效或过期
				if (error_code == 10001 || error_code == Constants.RESPONSECODE_SESSION_EXPIRED) {
					response.responsecode = Constants.RESPONSECODE_SESSION_EXPIRED;
					Logger.e(TAG, "sid expired");
				} else {
					response.responsecode = 0;
				}
			} catch (JSONException e) {
				Logger.e(TAG, e.getLocalizedMessage());
			}
		}
		return response;
	}

	/**
	 * Parses only when the text contains responsecode, so plain bodies skip JSON parsing and give
	 * 0. For example, {"responsecode":10002} gives 10002, and optInt yields 0 if the top-level key
	 * is missing or not numeric. json must not be null.
	 */
	public int getResponsecode(String json) throws JSONException {
		int errorcode = 0;
		if (json.contains("responsecode")) {
			return new JSONObject(json).optInt("responsecode");
		}
		return errorcode;
	}

	/**
	 * 自定义网络请求，不判断缓存，不解析json
	 */
	@Override
	public NetResponse costomPost(String url,String entry,String type) {
		// Returns null when the post throws a protocol or I/O error; no caching or session check
		// is applied.
		NetResponse response = null;

		try {
			response = mNetworkManager.costomPost(url, entry,type);
		} catch (ClientProtocolException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (IOException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
		return response;
	}

}
