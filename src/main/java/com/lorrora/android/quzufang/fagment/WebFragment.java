/*
 * Shows the page from argument "arg0" in a pull-to-refresh web view. Pulling is enabled by "arg1"
 * at first, and afterwards by any finished URL containing "refresh=1". Each finished page's title
 * becomes the screen title. The SubPageAct back button steps back through web history unless the
 * last finished page carried "go_root=1". Refresh and login results either reload the start URL or
 * close the screen.
 */
package com.lorrora.android.quzufang.fagment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.R;
import com.lorrora.android.quzufang.SubPageAct;
import com.lorrora.android.quzufang.control.BaseWebViewClient;
import com.lorrora.android.quzufang.widgets.ActionBar;

public class WebFragment extends BaseFragment {

	@ViewInject(R.id.pull_refresh_webview)
	private PullToRefreshWebView mPullRefreshWebView;

	private String url = "";
	private boolean autoPullToRefresh = false;
	private String lastFinishedUrl = "";
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getString returns null when "arg0" is absent; the "" default applies only when there
			// are no arguments at all.
			url = bundle.getString("arg0");
			autoPullToRefresh = bundle.getBoolean("arg1");
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_login;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		super.initView();
		webview = mPullRefreshWebView.getRefreshableView();
		mPullRefreshWebView
				.setMode(autoPullToRefresh ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);

		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebViewClient(new CustomWebViewClient());
		webview.loadUrl(url);
		if (getActivity() instanceof SubPageAct) {
			ActionBar actionBar = ((SubPageAct) getActivity())
					.getCustomActionBar();
			if (null != actionBar) {
				actionBar.setLeftBtnOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked in this order: "go_root=1" closes the screen, then any web
						// history goes back one page, and otherwise the screen closes.
						if (lastFinishedUrl != null
								&& lastFinishedUrl.contains("go_root=1")) {
							getActivity().finish();
						} else if (webview != null && webview.canGoBack())
							webview.goBack();
						else
							getActivity().finish();
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refresh request's OK reloads the initial URL rather than the current page and reports
		// OK to the caller. A login request's OK closes the screen.
		if (requestCode == SubPageAct.REQUEST_CODE_NEED_REFRESH && resultCode == Activity.RESULT_OK) {
			webview.loadUrl(url);
			activity.setResult(Activity.RESULT_OK);
		} else if (requestCode == SubPageAct.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
			activity.finish();
		}
	}

	class CustomWebViewClient extends BaseWebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setTitleText(view.getTitle());
			WebFragment.this.lastFinishedUrl = url;
			// 是否刷新
			autoPullToRefresh = url.contains("refresh=1");
			mPullRefreshWebView
					.setMode(autoPullToRefresh ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-http(s) schemes are handed to BaseWebViewClient. Returning false lets the
			// WebView load http and https URLs itself.
			if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			return false;
		}

	}

}
