/*
 * Shows a web page in a WebView, taking the URL and the action bar title from the launching
 * intent's extras. The view is set up with no cache, JavaScript and DOM storage on, and a nested
 * client that records the last finished URL. The client intercepts any URL containing "go_root=1".
 * When such a URL also contains "rob", it closes the activity, first clearing the two upload
 * screens' caches unless the intent flagged a contract upload. The client is switched active in
 * onResume, and inactive in onPause and whenever it meets a "go_root=1" URL.
 */
package com.lorrora.android.quzufang;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lorrora.android.quzufang.control.BaseWebViewClient;
import com.lorrora.android.quzufang.widgets.ActionBar;

@ContentView(R.layout.activity_webview)
public class WebViewAct extends BaseActivity {

    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;

    @ViewInject(R.id.mWebView)
    WebView webView;

    String currentUrl = "";

    private boolean uploadContract;

    private void initActionBar() {
        actionBar.setLeftBtnOnClick(new WebViewBackListener(this));
    }

    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
        if(null == webView)
            return;

        final WebSettings webSettings = webView.getSettings();

        // 不使用缓存，只从网络获取数据
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Keeps the WebView's default user agent and appends a suffix, so the page still receives
        // the normal browser string.
        webSettings.setUserAgentString(webView.getSettings().getUserAgentString() + " Rong/2.0");
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        
        // Any exception from the scrollbar setters is swallowed, so setup still goes on to install
        // the client below.
        try {
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
		} catch (Exception e) {
		}

        // webClient is only created here, after the null check on webView; onPause, onResume and
        // shouldOverrideUrlLoading all use it.
        webClient = new WebViewClientImpl();
        webView.setWebViewClient(webClient);
    }

    private WebViewClientImpl webClient;

    class WebViewClientImpl extends BaseWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Holds the URL of the last page that finished loading; it stays "" until the first
            // page completes.
            currentUrl = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Example: ".../x?go_root=1&from=rob" deactivates the client, closes the screen and
            // returns true; ".../x?go_root=1" alone deactivates the client but returns false, so
            // the WebView still loads it; any other URL goes to the base client.
            boolean flag = false;
            if(url.contains("go_root=1")) {
                webClient.setActive(false);
                if(url.contains("rob")) {
                    // The upload screens' caches survive only when the intent marked this as a
                    // contract upload.
                    if (!uploadContract) {
                        UploadOneHomeAct.clearCache();
                        UploadTwoHomeAct.clearCache();
                    }
                    closeActivity();
                    flag = true;
                }
            } else {
                flag = super.shouldOverrideUrlLoading(view, url);
            }
            return flag;
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Injection must come before initActionBar and initWebView, which dereference the injected
        // actionBar and webView fields.
        ViewUtils.inject(this);
        initActionBar();
        initWebView();

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A missing extra reads as false.
        uploadContract = getIntent().getBooleanExtra("isUploadContract", false);
        
        // A missing or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
        
        if (!TextUtils.isEmpty(title)) {
			actionBar.setTitle(title);
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        webClient.setActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webClient.setActive(true);
    }
}
