package com.lorrora.android.quzufang;

import android.view.View;

/**
 * 网页的返回：网页能后退时后退，否则关闭页面
 */
public class WebViewBackListener implements View.OnClickListener {

    private WebViewAct activity;

    public WebViewBackListener(WebViewAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
