/*
 * Collects the fixed values the API layer shares: server address parts, HTTP method names, request
 * parameter keys, server response codes and a database version.
 */
package com.torvetra.android.tvme.api.config;

public class Constants {

	public final static String DOMAIN = "www.videoguide.example";
	public final static String SCHEMAS = "http://";
	public final static String ROUTER = "/api/";
	public final static String ROUTER_IMAGES = "/images";
	public final static String HOST = SCHEMAS + DOMAIN + ROUTER;
	public final static String IMAGE_DOMAIN_EPG = "http://file.programguide.example";
	public final static String IMAGE_DOMAIN_TVME = "http://file.videoguide.example";
	/**
	 * {@link HttpClient }的请求方式-POST
	 */
	public final static String HTTP_METHOD_POST = "POST";
	
	/**
	 * {@link HttpClient }的请求方式-GET
	 */
	public final static String HTTP_METHOD_GET = "GET";
	
	public final static String DEVICE_TYPE = "deviceType";
	public final static String PARAMETERS_TERMINAL = "terminal" ; 
	public final static String PARAMETERS_CHANNEL = "TorveTra" ; 
	
	
	/**
	 * 输出打印的开关键
	 */
	public static final String KEY_DEBUG = "debug" ;

	
	
	//##### 返回码----------------
	
	public static final int RESPONSECODE_SUCCESS = 11000; //成功
	/**
	 * TVMEDal treats this code, and also 10001, as an expired session and does not cache such
	 * responses.
	 */
	public static final int RESPONSECODE_SESSION_EXPIRED = 10002 ; //session过期
	public final static int RESPONSECODE_PARAMETER_ERROR = 10003 ;//参数错误
	
	
	
	
	
	
	//####数据库
	public static final int DATABASE_VERSION = 7 ; 
	
	
	
}
