/*
 * Sends the app's form POST and GET calls to its server through one shared Apache
 * DefaultHttpClient and turns each reply into a map. commPostReqToServer and commGetReqToServer
 * take the lazily built static client from getInstanceHttpClient. They build a request that
 * carries the session id as a JSESSIONID cookie, taken from the application object or else the
 * "user_info_car" preferences, and run it through excutePost or excuteGet. Those methods turn
 * transport failures and 404/500 statuses into the marker strings in error, follow 302 replies
 * themselves as GETs with "mobile=mobile" appended, and otherwise return the body text.
 * shutDownConn closes the shared connection manager and clears client, so the next
 * getInstanceHttpClient call builds a fresh one.
 */
package com.obvoto.careasy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.cache.StringUtils;
import com.obvoto.careasy.fragment.myorder.CarUseRecordCompleteFragment;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {
	private static final String TAG = "HttpClientUtils";
	/**
	 * Shared client, built under the class lock by getInstanceHttpClient and set back to null by
	 * shutDownConn; it is public, so other code can also read or replace it directly.
	 */
	public static DefaultHttpClient client;
	/**
	 * Marker strings returned in place of a body, and the index order matters to handException and
	 * callers: 0 protocol, 1 I/O, 2 parse, 3 unknown host, 4 connect failure, 5 status 404, 6
	 * status 500. A body that exactly equals one of these reads as that failure.
	 */
	public static String[] error = new String[] { "ClientProtocolException",
			"IOException", "ParseException", "UnknownHostException",
			"HttpHostConnectException", "404", "500" };

	private HttpClientUtils() {
	}

	/**
	 * synchronized so that threads racing on the first call build only one client; the thread-safe
	 * connection manager below then lets that single instance serve several threads.
	 */
	public static synchronized DefaultHttpClient getInstanceHttpClient() {
		if (client == null) {
			HttpParams httpParams = new BasicHttpParams();// 参数传输客户端参数
			// Both values are milliseconds: 20000 gives 20 s to connect and 30000 gives 30 s
			// between reads.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);//连接超时
			HttpConnectionParams.setSoTimeout(httpParams, 30000);//读取超时
			// With automatic redirects off, a 302 reaches excutePost and excuteGet, which reissue
			// it themselves with the mobile flag and the session-cookie host check.
			HttpClientParams.setRedirecting(httpParams, false);//禁止请求重定向
			SchemeRegistry schReg = new SchemeRegistry();// scheme
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https",
					SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					httpParams, schReg);
			client = new DefaultHttpClient(conMgr, httpParams);
			//用户自定义重试机制
			HttpRequestRetryHandler httpRequestRetryHandler = new HttpRequestRetryHandler() {
				public boolean retryRequest(IOException exception,
						int executionCount, HttpContext context) {
					// executionCount is the number of attempts already made, so returning false at
					// 5 caps a request at five executions in total.
					if (executionCount >= 5) {
						return false;

					}
					// These two cases return before the body check below, so they are retried even
					// for POSTs; SSL handshake failures are never retried.
					if (exception instanceof NoHttpResponseException) {
						return true;
					} else if(exception instanceof SocketException){
						Log.i(TAG, "-----系统繁忙，请稍后重试---------exception instanceof SocketException---------------");
						return true;
					} else if (exception instanceof SSLHandshakeException) {
						return false;
					}
					// Any other I/O failure is retried only when the request carries no entity, so
					// a form POST is not resent after an unknown failure.
					HttpRequest request = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);

					// only requests without a body are retried
					return !(request instanceof HttpEntityEnclosingRequest);
				}
			};
			client
					.setHttpRequestRetryHandler(httpRequestRetryHandler);
		}
		return client;

	}

	/**
	 * 获取sessionId
	 * 
	 * @return
	 */
	public static String getSessionId(Context context) {
		// Prefers the session id held in memory by the application; the preferences lookup
		// defaults to "", which callers take to mean "send no cookie".
		String returnValue = null;
		CarEasyApplication cgDaifaAapp = (CarEasyApplication) context
				.getApplicationContext();
		String sessionId = cgDaifaAapp.getSessionId();
		if (StringUtils.isEmpty(sessionId)) {

			SharedPreferences spf = ActivityUtils.selSharedPreferencesData(
					context, "user_info_car");
			returnValue = spf.getString("sessionId", "");
		} else {
			returnValue = sessionId;
		}

		return returnValue;

	}

	/** 
	 * [获取应用程序版本名称信息]
	 * @param context 
	 * @return 当前应用的版本号
	 */  
	public static String getVersionName(Context context)   
	{  
		try   
		{  
			// Any lookup failure is swallowed and null is returned instead of a version name.
			PackageManager packageManager = context.getPackageManager();  
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);  
			return packInfo.versionName;  
		} catch (Exception e)   
		{  
			e.printStackTrace();  
		}

		return null;  
	}  
	/**
	 * 获取HttpPost对象
	 * 
	 * @param path
	 * @param paramsMap
	 * @return HttpPost对象
	 */
	public static HttpPost getHttpPost(String path, Map<String, String> paramsMap, Context context) {
		Log.e(CarUseRecordCompleteFragment.TAG, "url" + path);
		// The phonetype, appversion and phonesystem headers are added only on POSTs; the version
		// is read through the application object, not the context passed in.
		HttpPost httpPost = new HttpPost(path);
		httpPost.addHeader("phonetype", "android");
		httpPost.addHeader("appversion", getVersionName(CarEasyApplication.getApp()));
		httpPost.addHeader("phonesystem", Build.VERSION.RELEASE);
		String sessionId = getSessionId(context);
		if (!"".equals(sessionId)) {
			httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		// Always sets a form entity, even an empty one when paramsMap is null or empty.
		setParams(httpPost, paramsMap);

		return httpPost;

	}
	/**
	 * 执行post请求
	 * 
	 * @param httpPost
	 * @param client
	 * @return
	 */
	public static String excutePost(HttpPost httpPost,
			HttpClient client, Context context) {
		// Stays "" for statuses other than 200, 302, 404 and 500, for a 200 without an entity, and
		// for a 302 without a Location header.
		String gsonStr = "";
		HttpResponse response = null;
		try {
			// The UnknownHostException and HttpHostConnectException handlers come before the
			// IOException one because both are IOException subtypes; in the other order they would
			// be reported as error[1].
			response = client.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			gsonStr = error[0];
			return gsonStr;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.i(TAG, "--------------client.execute(httpPost)UnknownHostException---------------");
			gsonStr = error[3];
			return gsonStr;
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			Log.i(TAG, "----------excutePost HttpHostConnectException---------");
			gsonStr = error[4];
			return gsonStr;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "----------excutePost IOException---------");
			gsonStr = error[1];
			return gsonStr;
		}
		// response is non-null here because every catch branch above returns.
		Log.i(TAG, response.getStatusLine().getStatusCode() + "响应码");
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					gsonStr = EntityUtils.toString(entity);
				} catch (ParseException e) {
					e.printStackTrace();
					gsonStr = error[2];
					return gsonStr;
				} catch (IOException e) {
					e.printStackTrace();
					Log.i(TAG, "----------EntityUtils.toString IOException---------");
					gsonStr = error[1];
					return gsonStr;
				}
				Log.i(TAG, gsonStr);
				// Aborting after the body has been read releases the request's connection.
				httpPost.abort();
			}
		} else if(response.getStatusLine().getStatusCode() == 302) {
			//判断
			Header locationHeader = response.getFirstHeader("Location");
			if (locationHeader != null) {
				httpPost.abort();
				String sencong_req_url = locationHeader.getValue();
				// Only the presence of "?" matters: "/a?x=1" becomes "/a?x=1&mobile=mobile" and
				// "/login" becomes "/login?mobile=mobile".
				sencong_req_url = sencong_req_url.lastIndexOf("?") > -1 ? sencong_req_url + "&mobile=mobile" : sencong_req_url + "?mobile=mobile";
				Log.i(TAG, sencong_req_url);
				// The redirect is always reissued as a GET, even after a POST. A chain of 302s
				// recurses through excuteGet until some other status arrives, and that final
				// result becomes this method's result.
				gsonStr = HttpClientUtils.excuteGet(getRedirectGet(httpPost, sencong_req_url, context), client, context);
			}
		} else if (response.getStatusLine().getStatusCode() == 404) {//404
			httpPost.abort();
			gsonStr = error[5];
		} else if (response.getStatusLine().getStatusCode() == 500) {//500
			httpPost.abort();
			gsonStr = error[6];
		}

		// Makes sure every exit path leaves the request aborted, including the statuses with no
		// branch above.
		if (!httpPost.isAborted()) {
			httpPost.abort();
		}
		return gsonStr;
	}

	/**
	 * 获取HttpGet对象
	 * 
	 * @param path
	 * @return HttpGet对象
	 */
	public static HttpGet getHttpGet(String path, Context context) {
		// Unlike getHttpPost, this adds only the session cookie, with no phone or version headers.
		HttpGet httpGet = new HttpGet(path);
		String sessionId = getSessionId(context);
		if (!"".equals(sessionId)) {
			httpGet.setHeader("Cookie", "JSESSIONID=" + sessionId);
		}
		return httpGet;

	}

	/**
	 * 构造重定向请求，仅在同一主机时携带会话
	 */
	private static HttpGet getRedirectGet(HttpRequestBase original, String location, Context context) {
		URI origin = original.getURI();
		URI target = origin != null ? origin.resolve(location) : URI.create(location);
		String targetHost = target.getHost();
		// A relative Location is resolved against the original URI. The session cookie goes only to
		// the original host, compared case-insensitively (or to a target with no host). Any other
		// host gets a GET without the cookie. A malformed Location throws IllegalArgumentException.
		if (targetHost == null || (origin != null && targetHost.equalsIgnoreCase(origin.getHost()))) {
			return getHttpGet(target.toString(), context);
		}
		return new HttpGet(target);
	}

	/**
	 * 执行Get请求
	 * 
	 * @param httpGet
	 * @param client
	 * @param context 
	 * @return
	 */
	public static String excuteGet(HttpGet httpGet, HttpClient client, Context context) {
		String gsonStr = "";
		HttpResponse response = null;
		try {
			// Same catch rule as excutePost: the two IOException subtypes must be handled before
			// IOException itself.
			response = client.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.i(TAG, "--------------ClientProtocolException---------------");
			gsonStr = error[0];
			return gsonStr;
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			Log.i(TAG, "----------excuteGet HttpHostConnectException---------");
			gsonStr = error[4];
			return gsonStr;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Log.i(TAG, "--------------client.execute(httpGet)UnknownHostException---------------");
			gsonStr = error[3];
			return gsonStr;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "--------------client.execute(httpGet)IOException---------------");
			gsonStr = error[1];
			return gsonStr;
		}
		Log.i(TAG, response.getStatusLine().getStatusCode() + "响应码");
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					gsonStr = EntityUtils.toString(entity);
				} catch (ParseException e) {
					e.printStackTrace();
					gsonStr = error[2];
					return gsonStr;
				} catch (IOException e) {
					e.printStackTrace();
					Log.i(TAG, "-----------EntityUtils.toString IOException--------------");
					Log.i(TAG, "-----------EntityUtils.toString IOException--------------");
					Log.i(TAG, "-----------EntityUtils.toString IOException--------------");
					gsonStr = error[1];
					return gsonStr;
				}
				Log.i(TAG, gsonStr);
				// Releases the connection once the body has been read into a string.
				if (!httpGet.isAborted()) {
					httpGet.abort();
				}
			}
		} else if(response.getStatusLine().getStatusCode() == 302) {
            //判断
            Header locationHeader = response.getFirstHeader("Location");
            if (locationHeader != null) {
                if (!httpGet.isAborted()) {
                    httpGet.abort();
                }
                String sencong_req_url = locationHeader.getValue();
                
                sencong_req_url = sencong_req_url.lastIndexOf("?") > -1 ? sencong_req_url + "&mobile=mobile" : sencong_req_url + "?mobile=mobile";
                Log.i(TAG, sencong_req_url);
                
                // Each hop appends the mobile flag again to the new Location and recurses, so the
                // returned string comes from the last request in the chain.
                gsonStr = HttpClientUtils.excuteGet(getRedirectGet(httpGet, sencong_req_url, context), client, context);
            }
        } else if (response.getStatusLine().getStatusCode() == 404) {//404
			httpGet.abort();
			gsonStr = error[5];
		} else if (response.getStatusLine().getStatusCode() == 500) {//500
			httpGet.abort();
			gsonStr = error[6];
		}

		if (!httpGet.isAborted()) {
			httpGet.abort();
		}
		return gsonStr;
	}

	/**
	 * 公用post提交方式，但不包含有文件上传的情况
	 * 
	 * @param req_path
	 * @param paramsMap
	 * @return
	 */
	public static Map<String, Object> commPostReqToServer(String req_path,
			Map<String, String> paramsMap, Context context) {
		// Returns null when the body is empty; a one-entry "exception" map for a marker; a flag
		// map for session or auth text; otherwise the parsed JSON map.
		DefaultHttpClient hc = HttpClientUtils.getInstanceHttpClient();
		Map<String, Object> excMap = null;
		Log.e(CarUseRecordCompleteFragment.TAG, "commPostToServer");
		HttpPost hp = HttpClientUtils.getHttpPost(req_path, paramsMap, context);
		String jsonStr = HttpClientUtils.excutePost(hp, hc, context);
		System.out.println("jsonStr: " + jsonStr);

		// A marker is matched only when it equals the whole string, so a JSON body that merely
		// contains "404" is not treated as a failure.
		for (int i = 0; i < error.length; i++) {
			if (jsonStr.equals(error[i])) {
				excMap = new HashMap<String, Object>();
				excMap.put("exception", error[i]);
				return excMap;
			}
		}

		// These are case-sensitive substring tests applied in order, and the first hit wins even
		// when the body is otherwise valid JSON, for example {"msg":"sessionfail"} yields reLogin.
		if (jsonStr.indexOf("sessionfail") > -1) {
			excMap = new HashMap<String, Object>();
			excMap.put("reLogin", "true");
		} else if (jsonStr.indexOf("no_auth") > -1) {
			excMap = new HashMap<String, Object>();
			excMap.put("no_auth", "true");
		} else if (jsonStr.indexOf("sessionagain") > -1) {
			excMap = new HashMap<String, Object>();
			excMap.put("sessionagain", "true");
		} else if (!"".equals(jsonStr)) {
			// Reached only for a non-empty body that matched no marker or flag text.
			Map<String, Object> resultMap = StringUtils.transJsonToMap(jsonStr);
			return resultMap;
		}

		return excMap;

	}

	/**
	 * 公用Get提交方式请求(不包含带有文件上传)
	 * 
	 * @param req_path
	 * @param context
	 * @return
	 */
	public static Map<String, Object> commGetReqToServer(String req_path,
			Context context) {
		DefaultHttpClient hc = HttpClientUtils.getInstanceHttpClient();
		HttpGet gp = HttpClientUtils.getHttpGet(req_path, context);
		Map<String, Object> map = null;
		String jsonStr = HttpClientUtils.excuteGet(gp, hc, context);

		// The same whole-string marker test as the POST path, giving the same one-entry
		// "exception" map.
		for (int i = 0; i < error.length; i++) {
			if (jsonStr.equals(error[i])) {
				map = new HashMap<String, Object>();
				map.put("exception", error[i]);
				return map;
			}
		}

		// The GET path tests "sessionFail" for reLogin and a fixed escaped string for no_auth; it
		// has no sessionagain branch.
		if (jsonStr.indexOf("sessionFail") > -1) {
			map = new HashMap<String, Object>();
			map.put("reLogin", "true");
		} else if (jsonStr.indexOf("\u975e\u6cd5\u8bf7\u6c42") > -1) {
			map = new HashMap<String, Object>();
			map.put("no_auth", "true");
		} else if (!"".equals(jsonStr)) {
			Map<String, Object> resultMap = StringUtils.transJsonToMap(jsonStr);
			return resultMap;
		}

		return map;

	}

	/**
	 * 设置请求参数
	 * 
	 * @param httpPost
	 * @param paramsMap
	 */
	public static void setParams(HttpPost httpPost, Map<String, String> paramsMap) {
		// Entries with null values are skipped, and a value containing "!" becomes repeated
		// parameters: key=a!b gives key=a and key=b. Because String.split drops trailing empty
		// pieces, "a!" gives just a, while "!a" gives "" and a.
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		if (paramsMap != null && paramsMap.size() > 0) {
			Iterator<String> it = paramsMap.keySet().iterator();
			String key;
			while (it.hasNext()) {
				key = it.next();
				if (paramsMap.get(key) != null) {
					String valueStr = paramsMap.get(key).toString();
					// "!"-separated values become repeated parameters
					if (valueStr.indexOf("!") > -1) {
						String[] values = valueStr.split("!");
						for (int i = 0; i < values.length; i++) {
							qparams.add(new BasicNameValuePair(key, values[i]));
						}
					} else {
						qparams
								.add(new BasicNameValuePair(key, valueStr));
					}
				}

				System.out.println("-----------请求参数------------" + key);
			}
		}
		try {
			// The parameters are URL-encoded as a form body in UTF-8, which every Java platform
			// supports.
			httpPost.setEntity(new UrlEncodedFormEntity(qparams, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭HttpClient连接
	 */
	public static void shutDownHttpConn() {
		// Leaves client pointing at the shut-down instance; shutDownConn clears it so that
		// getInstanceHttpClient builds a new one.
		if (client != null) {
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				System.out.println("---" + e.getMessage());
			}
		}
	}

	/**
	 * 根据异常名称,判断是否为连接超时异常
	 * 
	 * @param excp
	 * @return
	 */
	public static int handException(String excp) {
		// Mapping: unknown host or connect failure gives 1, 404 gives 2, protocol or I/O error
		// gives 3 for parse and 0 for the others, 500 gives 4, and any other string falls through
		// to 0.
		int i = 2;
		for (int j = 0; j < error.length; j++) {
			if (excp.equals(error[3]) || excp.equals(error[4])) {
				i = 1;
				return i;
			} else if (excp.equals(error[5])) {
				return i;
			} else if (excp.equals(error[0]) || excp.equals(error[1])) {
				i = 0;
				return i;
			} else if (excp.equals(error[2])) {
				i = 3;
				return i;
			}else if (excp.equals(error[6])) {
				i = 4;//系统异常
				return i;
			}
		}

		return 0;

	}

	/**
	 * 关闭客户端连接
	 * 
	 * @param context
	 */
	public static synchronized void shutDownConn(Context context) {
		// Uses the same class lock as getInstanceHttpClient, so clearing client cannot interleave
		// with a lazy build.
		shutDownHttpConn();
		client = null;
		
	}

	/**
	 * Uses the application's in-memory login map when it is non-null and non-empty; otherwise it
	 * returns every entry of the "user_info_car" preferences, cast unchecked to a string map.
	 */
	public static Map<String, String> getLoginPOJOMap(Context context) {

		CarEasyApplication carAapp = (CarEasyApplication) context
				.getApplicationContext();
		// Reading through getApplicationContext works with any Context, but that context's
		// application must be a CarEasyApplication or the cast above throws.
		Map<String, String> loginPOJOMap = carAapp.getLoginPOJOMap();
		if (loginPOJOMap == null || loginPOJOMap.size() <= 0) {

			SharedPreferences spf = ActivityUtils.selSharedPreferencesData(
					context, "user_info_car");
			loginPOJOMap = (Map<String, String>) spf.getAll();

		}
		return loginPOJOMap;
	}

}
