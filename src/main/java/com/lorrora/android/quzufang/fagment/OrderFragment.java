/*
 * Shows the order list page in a web view under an action bar titled "订单". On setup it enables
 * JavaScript, installs a BaseWebViewClient and loads the order-list URL, adding the saved login
 * token as an auth_token query parameter when one exists. Each resume syncs cookies for that same
 * URL and reloads the page.
 */
package com.lorrora.android.quzufang.fagment;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.control.BaseWebViewClient;
import com.lorrora.android.quzufang.net.NetworkTools;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.Utils;
import com.lorrora.android.quzufang.widgets.ActionBar;

import java.net.URLEncoder;

public class OrderFragment extends BaseFragment {

	@ViewInject(R.id.actionBar)
	private ActionBar actionBar;
	@ViewInject(R.id.webview)
	private WebView webview;

	@Override
	protected int setLayout() {

		return R.layout.fragment_mine;
	}

	@Override
	protected void initView() {
		super.initView();
		actionBar.setTitle("订单");
		iniWebview();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void iniWebview() {
		webview.getSettings().setJavaScriptEnabled(true);

		// 设置WebView的客户端
		webview.setWebViewClient(new BaseWebViewClient(false));
		String baseUrl = "https://api.rental.example/i/order/list";
		String url = baseUrl;
		String token = SharedPreUtils.getString("token");
		// With a blank or missing token the request carries no auth_token parameter, and only the
		// plain URL is loaded.
		if (Utils.isNotBlank(token)) {
			url = url + "?auth_token=" + URLEncoder.encode(token);
		}
		// 日志中不输出token
		D.debug(baseUrl);
		webview.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 同步cookie后刷新页面
		NetworkTools.syncCookie("https://api.rental.example/i/order/list");
		// reload re-requests the current page, so it is fetched again after the cookies above are
		// synced.
		webview.reload();
	}

}
