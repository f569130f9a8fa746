/*
 * Sends API requests through the data access layer in mDal and turns each response into a Content
 * object. A request that comes back with an expired session calls init once, which logs in again
 * and stores the new "sid" and "uid" in Configuration, then repeats the request. requestApi adds
 * the "sessionId" parameter from that stored value and parses the JSON body with Gson into the
 * Type it is given. With needMd5, it first looks up a cached copy of the response, hands it to the
 * callback and sends the copy's MD5 as "cacheMd5". costomPost sends a raw body and parses the XML
 * reply into an Envelope.
 */
package com.torvetra.android.tvme.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.torvetra.android.common.config.Configuration;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.common.utils.MD5Util;
import com.torvetra.android.tvme.api.bean.CacheData;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Envelope;
import com.torvetra.android.tvme.api.bean.FileEntry;
import com.torvetra.android.tvme.api.bean.Init;
import com.torvetra.android.tvme.api.config.Constants;
import com.torvetra.android.tvme.api.config.StatusCode;
import com.torvetra.android.tvme.api.dal.IDal;
import com.torvetra.android.tvme.api.dal.TVMEDal;
import com.torvetra.android.tvme.api.db.CacheDao;
import com.torvetra.android.tvme.api.net.NetResponse;
import com.torvetra.android.tvme.api.utils.DeviceTools;
import com.torvetra.android.tvme.api.utils.StringTools;
import com.torvetra.android.tvme.api.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi implements IInterface {

    public static final String TAG = BaseApi.class.getSimpleName();
    private Context mContext;
    private APICallBack mApiCallBack;
    /**
     * Every request from this class and its subclasses goes through this layer; each BaseApi
     * instance builds its own TVMEDal.
     */
    public IDal mDal;

    public BaseApi(Context context) {
        mContext = context;
        mDal = new TVMEDal(context);
    }


    /**
     * This is the GET form; like the other overload it goes through getData, so it gets the same
     * single session retry.
     */
    @Override
    public NetResponse requestData(HashMap<String,String> params, String url, boolean needCache) {
        return getData(params, url, Constants.HTTP_METHOD_GET, needCache);
    }


    @Override
    public NetResponse requestData(HashMap<String,String> params, String url, String method, boolean needCache, FileEntry... files) {
        return getData(params, url, method, needCache, files);
    }

    /**
     * Unlike the five-argument overload, this one always overwrites "sessionId" with the stored
     * value. The cache is read before the network call, so the callback can show offline data
     * while the request is still running.
     */
    public Content<?> requestApi(HashMap<String,String> params, final String httpUrl, final boolean cache,
                                 final boolean needMd5, final Content result, final Type type,APICallBack apiCallBack) {
        //发送请求,参数中要添加sessionid
        params.put("sessionId", Configuration.getProperty("sid"));
        if(needMd5){
            String cacheMd5 = "";
            // The cache key is the hashCode of a string built from the URL and the params. The
            // params already hold "sessionId" at this point, so the stored "sid" is part of what
            // the key is built from.
            String cacheKey = StringTools.map2String(httpUrl, params);
            cacheKey = cacheKey.hashCode()+"";
            try {
                // 有回调时先把缓存数据交给回调,再用缓存数据的md5请求服务器
                CacheData cacheData = CacheDao.getInstance(mContext).getDataByUrl(cacheKey);
                // The same result object is later filled by the network path. Any field that path
                // does not set keeps the cached value; for example, the RESPONSECODE_SUCCESS
                // branch sets only responsecode, so data stays as the cached data.
                if(apiCallBack != null && cacheData != null){
                    result.data = GsonUtil.transformJson2Vo(URLDecoder.decode(cacheData.data),type);
                    result.statusCode = StatusCode.STATUS_CODE_OFFLINE;
                    apiCallBack.compleFromCache(result);
                }
                if(cacheData != null){
                    // The MD5 is taken over the same URL-decoded text that was parsed for the
                    // callback.
                    cacheMd5 = MD5Util.GetMD5Code(URLDecoder.decode(cacheData.data));
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getLocalizedMessage());
            }
            // "cacheMd5" is added only when a cache entry was found and hashed.
            if(!TextUtils.isEmpty(cacheMd5)){
                params.put("cacheMd5", cacheMd5);
            }
        }
        return requestApi(params, httpUrl, cache, result, type);
    }

    /**
     * A "sessionId" that is already present is kept, so the value put by the needMd5 overload is
     * not replaced. The request is always sent as POST, whatever the caller passes.
     */
    public Content<?> requestApi(HashMap<String,String> params, final String httpUrl, final boolean cache, final Content result, final Type type) {
        //发送请求,参数中要添加sessionid
        if(TextUtils.isEmpty(params.get("sessionId"))){
            params.put("sessionId", Configuration.getProperty("sid"));
        }
        NetResponse net = requestData(params, httpUrl,Constants.HTTP_METHOD_POST, cache);
        // The transport status is copied before parsing, so it survives a parse failure.
        result.statusCode = net.statusCode;
        //首先判断数据是否获取成功
        try {
            // Branches are checked in order: RESPONSECODE_SUCCESS first, then 0. A body with no
            // "responsecode" key gives 0, so a plain data body such as {"data":[...]} is parsed
            // into result.data.
            int code = getResponsecode(net.result);
            if(code == Constants.RESPONSECODE_SUCCESS){
                result.responsecode = 0;
            }else if(code == 0){ //数据下载已成功
                //解析json字符串为vo
                result.data = GsonUtil.transformJson2Vo(net.result,type);
                result.responsecode = code;
            }else if(net.responsecode == 90000){
                result.data = GsonUtil.transformJson2Vo(net.result,type);
                result.responsecode = net.responsecode;
            }else{
                result.responsecode = code;
            }
        } catch (JsonSyntaxException e) {
            result.responsecode = StatusCode.JSON_PARSER_ERROR;
            Logger.e(TAG, e.getLocalizedMessage());
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * 获取数据
     *
     * @param param     参数
     * @param httpUrl   请求地址
     * @param httpType  请求类型
     * @param needCache 是否需要缓存
     * @param files     上传文件实体
     * @return NetResponse 服务器返回信息
     */

    private NetResponse getData(HashMap<String,String> param, String httpUrl, String httpType, boolean needCache, FileEntry... files) {
        // There is at most one retry. If the second response has also expired, it is still
        // returned as it is. The caller's param map is changed, so the caller sees the new
        // sessionId.
        NetResponse response = mDal.getData(param, httpUrl, httpType, needCache, files);
        if (response.responsecode == Constants.RESPONSECODE_SESSION_EXPIRED){
            //session失效，重新连接，获取新的session再次请求
            Init init = init(mContext).data;
            // A retry is made only when init parsed a login result; init has already stored the
            // new "sid" read on the next line.
            if(init != null){
                param.put("sessionId", Configuration.getProperty("sid"));
                response = mDal.getData(param, httpUrl, httpType, needCache, files);
            }
        }
        return response;
    }

    /**
     * Sends device details, using "0000" when IMEI or IMSI is empty. Each later request reads the
     * session id this call stores.
     */
    public Content<Init> init(Context context) {
        HashMap<String,String> params = new HashMap<String,String>();
        String imei = DeviceTools.getIMEI(context);
        if (TextUtils.isEmpty(imei)) {
            params.put("imei", "0000");
        } else {
            params.put("imei", imei);
        }

        String imsi = DeviceTools.getIMSI(context);
        if (TextUtils.isEmpty(imsi)) {
            params.put("imsi", "0000");
        } else {
            params.put("imsi", imsi);
        }
        params.put("resolution", DeviceTools.getScreenSize(context));
        params.put("sdk", DeviceTools.getSdkversion() + "");
        params.put("devicename", DeviceTools.getPN());
        params.put("versionname", DeviceTools.getVersionName(context));
        params.put("versioncode", DeviceTools.getVersionCode(context) + "");
        params.put("devicetype", Configuration.getProperty("deviceType"));
        params.put("language", "zh");
        NetResponse resp = requestData(params, "http://www.tvservice.example/api/common/loginAction!init.do", Constants.HTTP_METHOD_POST, false);
        Content<Init> result = new Content<Init>();
        result.statusCode = resp.statusCode;
        try {
            // Success is judged by Gson returning a non-null object. Only then are "sid" and "uid"
            // replaced in Configuration.
            Init vo = GsonUtil.transformJson2Vo(resp.result, Init.class);
            if (vo != null) {
                result.data = vo;
                Configuration.setProperty("sid",vo.sessionId);
                Configuration.setProperty("uid",vo.userId);
            } else {
                result.responsecode = getResponsecode(resp.result);
            }
        } catch (JsonSyntaxException e) {
            // Unlike requestApi, a parse error here goes into statusCode, not responsecode.
            result.statusCode = StatusCode.JSON_PARSER_ERROR;
            Logger.e(TAG, e.getLocalizedMessage());
        } catch (Throwable e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Returns 0 when the text does not contain "responsecode", or when the key's value is not a
     * number (optInt defaults to 0). Text that contains the word but is not a JSON object throws
     * JSONException.
     */
    public int getResponsecode(String result) throws JSONException {
        int responsecode = 0;
        if(result.contains("responsecode")){
            JSONObject json = new JSONObject(result);
            responsecode = json.optInt("responsecode");
        }
        return responsecode;
    }

    //自定义的post请求xml
    public Content<Envelope> costomPost(String url, String entry, String type) {
        Content<Envelope> result = new Content<Envelope>();
        NetResponse response = null;
        response = mDal.costomPost(url, entry, type);
        if (response != null) {
            int code = response.statusCode;
            if (code == StatusCode.STATUS_CODE_UNAVAILABLE || code == StatusCode.STATUS_CODE_FAILS) {
                result.statusCode = StatusCode.STATUS_CODE_FAILS;
            } else {
                ByteArrayInputStream is = new ByteArrayInputStream(response.result.getBytes());
                // If the XML does not yield an Envelope, data stays null, but the status code is
                // still copied.
                Envelope envelopes = XmlUtils.getEnvelope(is);
                if (envelopes != null) {
                    result.data = envelopes;
                }
                result.statusCode = code;
            }
        }
        return result;
    }
}
