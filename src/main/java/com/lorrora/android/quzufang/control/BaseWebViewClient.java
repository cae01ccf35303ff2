/*
 * Extends WebViewClient to show a progress dialog while a page in an Activity loads, close it when
 * loading finishes, and route every link the page follows through NetworkTools.dispatchJumpUrl.
 * NetworkTools.syncCookie is called with the url at both page start and page finish. The dialog is
 * built on the first page start and reused for later pages. setActive(false) turns off both the
 * dialog and the link routing while the page is in the background, and setShowDialog affects only
 * the dialog.
 */
package com.lorrora.android.quzufang.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrora.android.quzufang.net.NetworkTools;
import com.lorrora.android.quzufang.tools.D;
import com.lorrora.android.quzufang.widgets.CustomProgressDialog;

public class BaseWebViewClient extends WebViewClient {

    protected String currentWebpageUrl = "";
    Dialog mDialog;

    public boolean isShowDialog = true;

    /** 页面不在前台时不显示等待框，也不分发跳转 */
    private boolean active = true;

    public BaseWebViewClient() {
    }

    public BaseWebViewClient(boolean showDialog) {
        isShowDialog = showDialog;
    }

    /**
     * Builds the dialog only once, from the first Activity seen, so later pages reuse that same
     * dialog.
     */
    private void init(Context context) {
        if (mDialog == null) {
            mDialog = CustomProgressDialog.createDialog(context);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        NetworkTools.syncCookie(url);
        super.onPageStarted(view, url, favicon);
        Context context = view.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            init(activity);
            // Any exception from show() is caught and ignored, so the page still loads without the
            // dialog.
            if (null != activity && !activity.isFinishing() && isShowDialog && active) {
                if (mDialog != null) {
                    try {
                        mDialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        NetworkTools.syncCookie(url);
        // Dismisses regardless of active or isShowDialog, so a dialog shown before
        // setActive(false) still closes.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        D.debug("onPageFinished", url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from loading the url itself; while inactive, false is
        // returned and dispatchJumpUrl is not called.
        D.debug("shouldOverrideUrlLoading", url);

        // 统一拦截跳转
        return active && NetworkTools.dispatchJumpUrl(view.getContext(), url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        D.debug("onReceivedError", errorCode + "");
    }

    public String getCurrentWebpageUrl() {
        return currentWebpageUrl;
    }

    public void setShowDialog(boolean showDialog) {
        isShowDialog = showDialog;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
