/*
 * Sends HTTP requests and turns the replies into NetResponse status codes and body strings,
 * decoded bitmaps or raw streams. One eagerly built singleton offers two paths. The HashMap and
 * String get/post overloads, the downloads, request and httpRequest go through an
 * HttpURLConnection from getHttpConnection, which may route through a WAP gateway proxy. upload,
 * httpClientPost, httpClientGet and costomPost each build a fresh Apache DefaultHttpClient. Only
 * statuses 200, 206 and 304 count as success, and only then is the body read. Most NetResponse
 * methods catch failures and report them as status codes, while costomPost lets them propagate.
 */
package com.torvetra.android.tvme.api.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.api.bean.FileEntry;
import com.torvetra.android.tvme.api.config.StatusCode;
import com.torvetra.android.tvme.api.utils.StringTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkManager implements StatusCode {
	private static final String TAG = NetworkManager.class.getSimpleName();
	private static final String HTTP = "http://";
	private static final String CHARSET = "UTF-8";
	/**
	 * Compared with the proxy address from NetworkUtil in getHttpConnection to choose how a
	 * connection is routed; the GSM constant below is checked the same way.
	 */
	private static final String NET_GATEWAI_CDMA = "10.0.0.200";
	private static final String NET_GATEWAI_GSM = "10.0.0.172";
	/**
	 * Created when the class loads and returned by getInstance; the private constructor leaves it
	 * as the only instance.
	 */
	private static NetworkManager instance = new NetworkManager();

	private static final String REQUEST_METHOD_GET = "GET";
	private static final String REQUEST_METHOD_POST = "POST";

	/**
	 * Both timeouts are in milliseconds and are applied to every connection in getHttpConnection:
	 * 15 s to connect and 30 s for each read.
	 */
	private int connectTimeout = 15000;
	private int readTimeout = 30000;

	private NetworkManager() {
	}

	public static NetworkManager getInstance() {
		return instance;
	}

	/**
	 * parameters must already be an encoded query string such as "a=1&b=2". It is appended to the
	 * URL and also written as the request body.
	 */
	public NetResponse post(Context context, String parameters,String url) {
		return request(context, parameters, url, REQUEST_METHOD_POST);
	}

	public NetResponse get(Context context, String parameters,String url) {
		return request(context, parameters, url, REQUEST_METHOD_GET);
	}

	/**
	 * Keys and values are form-encoded as UTF-8 by httpRequest, so callers pass raw text.
	 * parameters must not be null.
	 */
	public NetResponse post(Context context,
			HashMap<String, String> parameters,String url) {
		return httpRequest(context, parameters, url, REQUEST_METHOD_POST);
	}

	public NetResponse get(Context context,
			HashMap<String, String> parameters,String url) {
		return httpRequest(context, parameters, url, REQUEST_METHOD_GET);
	}

	/**
	 * Start a http connection via HttpURLConnection
	 */
	private NetResponse request(Context context, String parameters,
			String url, String methord) {
		long mTime_diff = System.currentTimeMillis();

		HttpURLConnection conn = null;
		NetResponse response = new NetResponse();

		try {
			if(url.lastIndexOf("?") == -1) {
				url += "?" + parameters;
			} else {
				url += "&" + parameters;
			}
			conn = getHttpConnection(context,url,methord);
			if (null == conn) {
				response.statusCode = STATUS_CODE_UNAVAILABLE;
				return response;
			}
			if (methord.equals(REQUEST_METHOD_POST)) {
				// getOutputStream works only because getHttpConnection set doOutput for POST. The
				// bytes use the platform default charset.
				BufferedOutputStream output = new BufferedOutputStream(
						conn.getOutputStream());
				if (null != parameters) {
					output.write(parameters.getBytes());
				}
				output.flush();
				output.close();
			}

			// getResponseCode sends the request and waits for the status. A non-success status
			// leaves result unset and reads no body.
			response.statusCode = conn.getResponseCode();
			if (responseCodeIsOk(response.statusCode)) {
				response.result = convertStreamToString(conn.getInputStream());
			}
		} catch (IOException e) {
			Logger.e(TAG, "Error while request " + url + ","
					+ e.getCause());
			// On failure the caller gets the exception message as result, so result is not always
			// a server body.
			response.result = e.getLocalizedMessage();
			response.statusCode = STATUS_CODE_FAILS;
		} finally {
			// Runs on every exit, including the early return above, so the connection is always
			// disconnected after the body has been fully read.
			connectClose(conn);
		}
		mTime_diff = System.currentTimeMillis() - mTime_diff;
		Logger.d(TAG, "httpRequest-->" + mTime_diff + " millisecond");
		return response;
	}

	/**
	 * Returns null when the status is not a success, when an IOException occurs, or when
	 * BitmapFactory cannot decode the bytes.
	 */
	public Bitmap downloadImage(Context context, String url) {
		long mTime_diff = System.currentTimeMillis();
		HttpURLConnection conn = null;
		InputStream is = null;
		Bitmap bm = null;
		try {
			conn = getHttpConnection(context, url, REQUEST_METHOD_GET);
			// The stream is closed after decoding, in the finally block.
			int code = conn.getResponseCode();
			if (responseCodeIsOk(code)) {
				is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);
			}
		} catch (IOException e) {
			Logger.e(TAG, "Error while request " + url + ","
					+ e.getCause());
		} finally {
			connectClose(conn);
			inputStreamclose(is);
		}
		mTime_diff = System.currentTimeMillis() - mTime_diff;
		Logger.d(TAG, "httpRequest-->" + mTime_diff + " millisecond");
		return bm;
	}

	public InputStream downloadFile(Context context,String url,
			String localPath) {
		long mTime_diff = System.currentTimeMillis();
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = getHttpConnection(context,url, REQUEST_METHOD_GET);
			int code = conn.getResponseCode();
			// localPath is not used. A returned stream keeps its connection open until the caller
			// closes it; otherwise the connection is closed in the finally block.
			if (responseCodeIsOk(code)) {
				is = conn.getInputStream();
			}
		} catch (IOException e) {
			Logger.e(TAG, "Error while request " + url + ","
					+ e.getCause());
		} finally {
			if (null == is) {
				connectClose(conn);
			}
		}
		mTime_diff = System.currentTimeMillis() - mTime_diff;
		Logger.d(TAG, "httpRequest-->" + mTime_diff + " millisecond");
		// null unless the status was a success. A non-null stream belongs to the caller, who must
		// close it.
		return is;
	}

	/**
	 * 图片上传方法：可同时选择多张图片一起进行上传
	 * 
	 * @param url
	 *            服务的地址
	 * @param parameters
	 *            用户所带的参数
	 * @param fileEntries
	 *            用户带的文件集合，封装本地图片名以及图片地址
	 */
	public NetResponse upload(Context context,String url,
			HashMap<String, String> parameters, FileEntry... fileEntries) {
		HttpPost mPost = new HttpPost(url);
		HttpClient client = new DefaultHttpClient();
		// Collects the plain parameters and the file parts into one multipart/form-data body.
		MultipartEntity mpEntity = new MultipartEntity();// 文件传输
		NetResponse netResponse = new NetResponse();
		try {
			// 拼装要传入的参数
			if (null != parameters) {
				Set<String> keys = parameters.keySet();
				ContentBody cbRepInfo = null;
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					// Each map entry becomes its own text part named by its key.
					cbRepInfo = new StringBody(parameters.get(key));
					mpEntity.addPart(key, cbRepInfo);
				}
			}

			// Each FileEntry is inspected through its declared fields. A File field adds file.file
			// under "upfile[]" when it is non-null. Each String field adds its own JSON object of
			// its name and value, URL-encoded as UTF-8, under "data[]".
			for (FileEntry file : fileEntries) {
				// getDeclaredFields returns only the fields declared by the entry's runtime class,
				// not inherited ones.
				Field[] fields = file.getClass().getDeclaredFields();
				for (Field field : fields) {
					JSONObject jsonObject = null;
					if (field.getType() == File.class) {
						if (null != file.file) {
							ContentBody cbFile = new FileBody(file.file,
									"binary/octet-stream");
							mpEntity.addPart("upfile[]", cbFile);
						}
					} else if (field.getType() == String.class) {
						if (null == jsonObject) {
							jsonObject = new JSONObject();
						}
						// field.get throws IllegalAccessException when the field is not accessible
						// from this class, and that ends the whole upload with STATUS_CODE_FAILS.
						// A null value leaves the object empty, because JSONObject.put with null
						// removes the key.
						jsonObject.put(field.getName(), field.get(file));
						// A field "name" holding "a.jpg" gives {"name":"a.jpg"}, which is sent as
						// "%7B%22name%22%3A%22a.jpg%22%7D".
						ContentBody cbInfo = new StringBody(URLEncoder.encode(
								jsonObject.toString(), CHARSET));
						mpEntity.addPart("data[]", cbInfo);
					}
				}
			}
			mPost.setEntity(mpEntity);
			// Runs synchronously on the calling thread. Connection and protocol errors reach the
			// IOException and ClientProtocolException handlers below.
			HttpResponse response = client.execute(mPost);

			netResponse.statusCode = response.getStatusLine().getStatusCode();
			if (responseCodeIsOk(netResponse.statusCode)) {
				InputStream input = response.getEntity().getContent();
				netResponse.result = convertStreamToString(input);
			}
			return netResponse;
		} catch (UnsupportedEncodingException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (JSONException e) {
			// A JSON failure is the only case reported as JSON_PARSER_ERROR instead of
			// STATUS_CODE_FAILS.
			netResponse.statusCode = JSON_PARSER_ERROR;
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (ClientProtocolException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (IOException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		}
		return netResponse;
	}

	public NetResponse httpClientPost(Context context,HashMap<String, String> parameters,
							  String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// A null map sends an empty form rather than failing.
		if (null != parameters) {
			Set<String> keys = parameters.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, parameters.get(key)));
			}
		}
		NetResponse netResponse = new NetResponse();
		try {
			// UTF-8 form encoding turns a value "a b" into "a+b". The explicit header below
			// declares the same charset.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs,
					"utf-8");
			httpPost.setEntity(p_entity);
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");

			HttpResponse response = client.execute(httpPost);

			netResponse.statusCode = response.getStatusLine().getStatusCode();
			if (responseCodeIsOk(netResponse.statusCode)) {
				InputStream input = response.getEntity().getContent();
				netResponse.result = convertStreamToString(input);
			}
		} catch (UnsupportedEncodingException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (ClientProtocolException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (IOException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		}
		return netResponse;
	}

	/**
	 * Unlike the other request methods, this one lets network and protocol exceptions reach the
	 * caller. It returns null for an empty or null URL, and it reads the body whatever the status
	 * code is.
	 */
	public NetResponse costomPost(String url, String entry, String type)
			throws ClientProtocolException, IOException {
		if (!TextUtils.isEmpty(url)) {
			// http post

			HttpPost post = new HttpPost(url);
			StringEntity entity = new StringEntity(entry, CHARSET);
			entity.setContentType("text/xml");
			// type is the caller's Content-Type for the request. The entity's text/xml type is set
			// separately on the entity.
			post.setHeader("Content-Type", type);
			post.setEntity(entity);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			String result = convertStreamToString(response.getEntity()
					.getContent());
			NetResponse netResponse = new NetResponse();
			netResponse.statusCode = code;
			netResponse.result = result;
			return netResponse;
		}
		return null;
	}

	/**
	 * Sent as the Accept header on every HttpURLConnection built by getHttpConnection.
	 */
	private static final String ACCEPT_CONTENT = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";

	public NetResponse httpClientGet(Context context,HashMap<String, String> parameters,
			String url) {
		DefaultHttpClient client = new DefaultHttpClient();
		// The converted map is appended as given after "?" or "&". Any encoding it needs must come
		// from StringTools.
		String paras = StringTools.map2String(parameters);
		HttpGet httpGet = null;
		if(url.lastIndexOf("?") == -1) {
			httpGet = new HttpGet(url + "?" + paras);
		} else {
			httpGet = new HttpGet(url + "&" + paras);
		}
		NetResponse netResponse = new NetResponse();
		try {
			HttpResponse response = client.execute(httpGet);
			netResponse.statusCode = response.getStatusLine().getStatusCode();
			if (responseCodeIsOk(netResponse.statusCode)) {
				InputStream input = response.getEntity().getContent();
				netResponse.result = convertStreamToString(input);
			}
		} catch (ClientProtocolException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (IOException e) {
			netResponse.statusCode = STATUS_CODE_FAILS;
			Logger.e(TAG, e.getLocalizedMessage());
		}
		return netResponse;
	}

	private NetResponse httpRequest(Context context,
			HashMap<String, String> parameters, String host, String methord) {
		HttpURLConnection conn = null;
		NetResponse response = new NetResponse();

		try {
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			// parameters must not be null. keySet is called without a check, and a
			// NullPointerException is not caught here.
			Set<String> keys = parameters.keySet();
			Iterator<String> i = keys.iterator();

			while (i.hasNext()) {
				String key = i.next();
				pairs.add(new BasicNameValuePair(key, parameters.get(key)));
			}
			final UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(
					pairs, CHARSET);
			// GET sends the same form on the query string, after "?" or "&" as in request().
			if (methord.equals(REQUEST_METHOD_GET)) {
				host += (host.lastIndexOf("?") == -1 ? "?" : "&") + URLEncodedUtils.format(pairs, CHARSET);
			}

			conn = getHttpConnection(context,host, methord);
			if (null == conn) {
				response.statusCode = STATUS_CODE_UNAVAILABLE;
				return response;
			}
			if (methord.equals(REQUEST_METHOD_POST)) {
				BufferedOutputStream output = new BufferedOutputStream(
						conn.getOutputStream());
				// Writes the UTF-8 form as the request body. GET skips this, because its form is
				// already on the URL.
				p_entity.writeTo(output);
				output.flush();
				output.close();
			}
			response.statusCode = conn.getResponseCode();
			if (responseCodeIsOk(response.statusCode)) {
				response.result = convertStreamToString(conn.getInputStream());
			}
		} catch (IOException e) {
			// The cause is passed to Log.e as the throwable. It can be null when the exception has
			// no cause.
			Log.e(TAG, "Error while request " + host, e.getCause());
			response.statusCode = STATUS_CODE_FAILS;
			response.result = e.getLocalizedMessage();
		} finally {
			connectClose(conn);
		}
		return response;
	}

	private HttpURLConnection getHttpConnection(Context context,String strUrl,
			String method) throws MalformedURLException, IOException {
		HttpURLConnection conn = null;
		// The proxy address and port come from NetworkUtil. A null or empty address means a direct
		// connection.
		String wapProxyAddr = NetworkUtil.getWapProxyAddr(context);
		int wapProxyPort = NetworkUtil.getWapProxyPort(context);
		if (!TextUtils.isEmpty(wapProxyAddr)) {
			// A proxy address matching the CDMA gateway opens the connection through an HTTP proxy
			// on that address and port. Any other address opens the URL as without a proxy.
			if (wapProxyAddr.equals(NetworkManager.NET_GATEWAI_CDMA)) {
				InetSocketAddress inetSocketAddress = new InetSocketAddress(
						wapProxyAddr, wapProxyPort);
				if (inetSocketAddress != null) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
					conn = (HttpURLConnection) new URL(strUrl)
							.openConnection(proxy);
				}
			} else if (wapProxyAddr.equals(NetworkManager.NET_GATEWAI_GSM)) {
				String targetUrl = HTTP + wapProxyAddr;
				String sUrl = strUrl;
				String host = "";
				sUrl = sUrl.replace(HTTP, "");
				int hostEndIndex = (sUrl.indexOf("/") == -1) ? (sUrl.length())
						: (sUrl.indexOf("/"));
				targetUrl += sUrl.substring(hostEndIndex);
				host = sUrl.substring(0, hostEndIndex);
				// A malformed URL throws MalformedURLException. It is an IOException, so the
				// callers' IOException handlers report it.
				URL targetConnUrl = new URL(targetUrl);
				conn = (HttpURLConnection) targetConnUrl.openConnection();
				// 添加请求头Host属性：指定真正的目标地址和端口
				conn.setRequestProperty("X-Online-Host", host);
			} else {
				conn = (HttpURLConnection) new URL(strUrl).openConnection();
			}
		} else {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
		}

		conn.setRequestProperty("Accept", ACCEPT_CONTENT);
		// Added for every method, GET included.
		conn.addRequestProperty("Content-Type",
				"application/x-www-form-urlencoded;charset=utf-8");

		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		// Redirects are followed automatically. The final status is what callers see.
		conn.setInstanceFollowRedirects(true);

		if (method.equals(REQUEST_METHOD_GET)) {
			// GET turns caching off. POST instead needs doOutput before its body can be written.
			conn.setUseCaches(false);
		} else if (method.equals(REQUEST_METHOD_POST)) {
			conn.setDoOutput(true);
		}

		conn.setDoInput(true);
		// setRequestMethod comes after the other settings. The connection is still unopened when
		// returned, so callers can still add to it before the first read or write.
		conn.setRequestMethod(method);
		return conn;
	}

	/**
	 * Only 200, 206 and 304 count as success. Any other code, 201 or 204 for example, is treated
	 * as a failure and its body is not read.
	 */
	private boolean responseCodeIsOk(int code) {
		if (code == 200 || code == 304 || code == 206) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "" for a null stream. The reader uses the platform default charset.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		StringBuilder sb = null;
		String line = null;
		if (is != null) {
			reader = new BufferedReader(new InputStreamReader(is));
			try {
				sb = new StringBuilder();
				// readLine strips line terminators and lines are joined with nothing between them,
				// so "a\nb" becomes "ab".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} catch (IOException e) {
				// keep whatever was read before the failure
				Log.e(TAG, "Error while convert stream " + is, e.getCause());
			} finally {
				// The stream is closed here, so callers must not reuse it after conversion.
				inputStreamclose(is);
				bufferedReaderClose(reader);
			}
		}
		return sb == null ? "" : sb.toString();
	}

	/**
	 * Accepts null. A close failure is logged and swallowed, so cleanup never throws.
	 */
	private void bufferedReaderClose(BufferedReader reader) {
		if (null != reader) {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Accepts null and logs instead of throwing, which lets it run in finally blocks after a
	 * stream was never opened.
	 */
	private void inputStreamclose(InputStream is) {
		if (null != is) {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while close InputStream " + is, e.getCause());
			}
		}
	}

	/**
	 * Accepts null for connections that were never opened. disconnect releases the connection once
	 * the caller is done with its streams.
	 */
	private void connectClose(HttpURLConnection conn) {
		if (null != conn) {
			conn.disconnect();
		}
	}
}
