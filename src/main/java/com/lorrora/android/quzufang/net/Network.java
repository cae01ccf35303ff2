/*
 * Static helpers that send every HTTP request through a fresh xUtils HttpUtils instance. Each
 * sender first checks Wi-Fi or mobile connectivity; when offline it shows a toast and returns
 * without sending, and only getRequest and postRequest also notify a CallBack through onNetError.
 * getRequest, postRequest and post put DEFAULT_HOST_OFFICIAL before the action, while the upload
 * methods and postNetwork take a full URL. The form and JSON senders attach a Cookie header from
 * NetworkTools.getCookieOfUrl, which combines device cookies with the ones CallBack stored from
 * earlier responses; the upload methods send device headers instead.
 */
package com.lorrora.android.quzufang.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lorrora.android.quzufang.QZFApp;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.SystemInfo;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.WinToast;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 网络请求
 */
public class Network {

	public static final String DEFAULT_HOST_TEST = "http://staging.rental.example/api/1.0/";
	public static final String DEFAULT_H5_TEST = "http://staging.rental.example/";
	public static final String DEFAULT_HOST_OFFICIAL = "http://service.rental.example/api/1.0/";
	public static final String DEFAULT_H5_OFFICIAL = "http://service.rental.example/";

	/**
	 * Relative constants are action paths appended to DEFAULT_HOST_OFFICIAL; ORDER_URL, MINE_URL
	 * and LOGIN_URL are already absolute, so passing them to getRequest or postRequest would
	 * prepend the host a second time.
	 */
	public static final String SAVE_CONTACTS = "savecontacts";  // 保存联系人信息

	public static final String IM_USER_INFO = "user/icon";  // IM用户头像信息

	public static final String GET_TIP = "gettip";

	public static final String SHARE_CONFIG = "wxshareconfig"; // 微信 share 信息

	public static final String CHECK_UPDATE = "newversion";       //版本检测

	public static final String SEARCH_COMMUNITY_URL = "addrsearch";   //搜小区

	public static final String GET_TOKEN = "push/gettoken";

	public static final String GET_ANY_TOKEN = "push/getanytoken";

	public static final String SEARCH_COMPANY_URL = "getcompany";   // 搜公司

	public static final String APP_MOBHOME_URL = "mobindex";    //首页

	public static final String ORDER_URL = "http://service.rental.example/i/order/list";   //订单

	public static final String MINE_URL = "http://service.rental.example/i/home";    //个人信息

	public static final String LOGIN_URL = "https://service.rental.example/i/login";  // 登录

	public static final String PAY_MONTH_URL = "ordersubmit";

	public static final String DISTRICT_URL = "districts";   // 区县

	public static final String CITY_URL = "cities";      // 城市

	public static final String ORDERAPPLY_URL = "orderapply";      // 订单信息提交

	public static final String HOUSE_URL = "house";      // 房源

	/**
	 * Socket timeout in milliseconds, applied only by getRequest.
	 */
	public static final int TIME_OUT = 10000;

	public static final int RESOUT_OK = 200;

	public static final int PAGE_RANGE = 10;

	public static final int PAGE_RANGE_MAX = 200;

	public static final String PAYMONTH_URL = "getpaymonth";

	/**
	 * Login state depends only on a non-blank stored token; the server is not asked.
	 */
	public static boolean isLogin(){
		String token   = SharedPreUtils.getString("token");
		return Utils.isNotBlank(token);
	}

	/**
	 * False when there is no RongIM instance; any status other than CONNECTED also reads as not
	 * logged in.
	 */
	public static boolean isIMLogin(){
		return RongIM.getInstance() == null ? false : (RongIM.getInstance().getCurrentConnectionStatus() == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED);
	}

	/**
	 * 获取网络状态
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetConnected(Context context) {
		// Only Wi-Fi and mobile are queried, so a device online through another network type
		// counts as disconnected.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// 没有对应网络类型的设备会返回 null
		return (wifi != null && wifi.isConnected()) || (gprs != null && gprs.isConnected());
	}

	/**
	 * Get方式请求
	 *
	 * @param action
	 * @param params
	 * @param callBack
	 */
	public static void getRequest(String action, Map<String, String> params, RequestCallBack<String> callBack) {

		// When offline the request is dropped, not queued; onNetError is called only when the
		// callback is a CallBack.
		if (!isNetConnected(QZFApp.getInstance())) {
			WinToast.toast(QZFApp.getInstance(), R.string.net_remind);
			if (callBack instanceof CallBack) {
				((CallBack) callBack).onNetError();
			}
			return;
		}

		StringBuilder url = new StringBuilder();
		// For example, action "districts" with params {city=1} gives DEFAULT_HOST_OFFICIAL +
		// "districts?city=1"; keys and values are URL-encoded as UTF-8 and joined with '&'.
		url.append(DEFAULT_HOST_OFFICIAL).append(action);

		if (null != params) {
			StringBuilder param = new StringBuilder();
			try {
				Set<Entry<String, String>> paramsSet = params.entrySet();
				url.append("?");
				Iterator<Entry<String, String>> iterator = paramsSet.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> paramString = iterator.next();
					D.debug(paramString.getKey(), paramString.getValue());
					param.append(URLEncoder.encode(paramString.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(paramString.getValue(), "UTF-8"));
					if (iterator.hasNext()) {
						param.append('&');
					}
				}
				url.append(param.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		D.debug("URL:" + url.toString());

		HttpUtils http = new HttpUtils();
		// An expiry of 0 keeps a repeated GET from being answered out of the library's response
		// cache.
		http.configDefaultHttpCacheExpiry(0);
		RequestParams re_params = new RequestParams("UTF-8");

		// The lookup first writes the device cookies into CookieManager and then reads them back,
		// so the header includes them together with the stored response cookies.
		String cookie = NetworkTools.getCookieOfUrl(url.toString());
		if (!TextUtils.isEmpty(cookie)) {
			re_params.addHeader("Cookie", cookie);
		}

		// Up to 3 retries, each limited by the 10-second socket timeout.
		http.configRequestRetryCount(3);
		http.configSoTimeout(TIME_OUT);
		http.send(HttpRequest.HttpMethod.GET, url.toString(), re_params, callBack);
	}

	/**
	 * Post方式请求
	 *
	 * @param action
	 * @param map
	 * @param callBack
	 */
	public static void postRequest(String action, Map<String, String> map, RequestCallBack<String> callBack) {
		if (!isNetConnected(QZFApp.getInstance())) {
			WinToast.toast(QZFApp.getInstance(), R.string.net_remind);
			if (callBack instanceof CallBack) {
				((CallBack) callBack).onNetError();
			}
			return;
		}
		StringBuilder url = new StringBuilder();
		url.append(DEFAULT_HOST_OFFICIAL).append(action);
		D.debug("URL:" + url.toString());

		// Each map entry becomes a string body parameter, so the data goes as a form body; a null
		// map sends no parameters.
		RequestParams params = new RequestParams("UTF-8");
		if (map != null) {
			Set<Entry<String, String>> paramsSet = map.entrySet();
			Iterator<Entry<String, String>> iterator = paramsSet.iterator();
			while (iterator.hasNext()) {
				Entry<String, String> paramString = iterator.next();
				D.debug(paramString.getKey(), paramString.getValue());
				params.addBodyParameter(paramString.getKey(), paramString.getValue());
			}
		}
		HttpUtils http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(0);

		String cookie = NetworkTools.getCookieOfUrl(url.toString());
		if (!TextUtils.isEmpty(cookie)) {
			params.addHeader("Cookie", cookie);
		}

		// No socket timeout is set here, so the library default applies instead of TIME_OUT.
		http.configRequestRetryCount(3);
		http.send(HttpRequest.HttpMethod.POST, url.toString(), params, callBack);
	}

	/**
	 * 文件流上传方式
	 *
	 * @param action
	 * @param callback
	 */
	public static void uploadFile(String action, RequestCallBack<String> callback) {
		// When offline this only shows the toast; the callback is never notified.
		if (!isNetConnected(QZFApp.getInstance())) {
			WinToast.toast(QZFApp.getInstance(), R.string.net_remind);
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		RequestParams params = new RequestParams("UTF-8");
		if (map != null && params != null) {
			for (Entry<String, String> ent : map.entrySet()) {
				params.addBodyParameter(ent.getKey(), ent.getValue());
			}
		}
		// Only the device model header is sent, and action must be a full URL because no host is
		// put before it.
		params.addHeader("device", SystemInfo.getDeviceModel());
		HttpUtils httpUtils = new HttpUtils();
		// Connect and socket timeouts are 300000 ms, five minutes each.
		httpUtils.configTimeout(300000);
		httpUtils.configSoTimeout(300000);
		httpUtils.send(HttpRequest.HttpMethod.POST, action, params, callback);
	}

	/**
	 * 文件流上传方式
	 *
	 * @param action
	 * @param map
	 * @param data
	 * @param callback
	 */
	public static void uploadImg(String action, Map<String, String> map, Map<String, String> data, RequestCallBack<String> callback) {
		if (!isNetConnected(QZFApp.getInstance())) {
			WinToast.toast(QZFApp.getInstance(), R.string.net_remind);
			return;
		}

		// Text fields from map and files from data share one body; each data value is a local file
		// path wrapped in a File, which makes the request multipart.
		RequestParams params = new RequestParams("UTF-8");
		if (map != null && params != null) {
			for (Entry<String, String> ent : map.entrySet()) {
				params.addBodyParameter(ent.getKey(), ent.getValue());
				D.debug(ent.getKey() + ": " + ent.getValue());
			}
		}
		if (data != null && params != null) {
			for (Entry<String, String> ent : data.entrySet()) {
				params.addBodyParameter(ent.getKey(), new File(ent.getValue()));
				D.debug(ent.getKey() + ": " + ent.getValue());
			}
		}
		// Uploads identify the device through headers rather than through the cookie lookup used
		// by the other senders.
		params.addHeader("appid", SystemInfo.getDeviceId(QZFApp.getInstance()));
		params.addHeader("device", SystemInfo.getDeviceModel());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(300000);
		httpUtils.configSoTimeout(300000);
		httpUtils.send(HttpRequest.HttpMethod.POST, action, params, callback);
	}

	/**
	 * action is used as given, so it must be a full URL; post adds the host.
	 */
	public static void postNetwork(String action, JSONObject json, RequestCallBack<String> callback) {
		postNetwork(action, json.toString(), callback);
	}

	/**
	 * For example, post("house", json, cb) sends to DEFAULT_HOST_OFFICIAL + "house".
	 */
	public static void post(String action, JSONObject json, RequestCallBack<String> callback) {
		StringBuilder url = new StringBuilder();
		url.append(DEFAULT_HOST_OFFICIAL).append(action);
		postNetwork(url.toString(), json.toString(), callback);
	}

	public static void postNetwork(String action, String json, RequestCallBack<String> callback) {
		if (!isNetConnected(QZFApp.getInstance())) {
			WinToast.toast(QZFApp.getInstance(), R.string.net_remind);
			return;
		}

		D.debug("post_url:"+action);

		// The JSON text becomes the raw body under a JSON Content-Type, unlike the form body that
		// postRequest builds.
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		D.debug("post_params:" + json);
		try {
			StringEntity se = new StringEntity(json,"UTF-8");
			params.setBodyEntity(se);
		} catch (UnsupportedCharsetException e) {

			// If the charset is rejected, the request is abandoned and the callback is never told.
			e.printStackTrace();
			D.debug("post_params:UnsupportedEncodingException");
			return;
		}

		String cookie = NetworkTools.getCookieOfUrl(action);
		if (!TextUtils.isEmpty(cookie)) {
			params.addHeader("Cookie", cookie);
		}
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.configSoTimeout(50000);
		http.send(HttpRequest.HttpMethod.POST, action, params, callback);
	}

}
