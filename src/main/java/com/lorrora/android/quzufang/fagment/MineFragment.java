/*
 * Shows the user's account page in a JavaScript-enabled WebView, adding the stored token as an
 * auth_token query when one exists, and reloads that page each time the fragment resumes.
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

public class MineFragment extends BaseFragment {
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
        iniWebview();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void iniWebview() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new BaseWebViewClient(false));
        String url = "https://api.service.example/i/home";
        String token = SharedPreUtils.getString("token");
        // A blank or missing token loads the bare page address with no query string.
        if(Utils.isNotBlank(token)){
        	 // Encoding stops characters such as & or = in the token from breaking the query; for
        	 // example, a token "a&b" becomes "a%26b".
        	 url = url + "?auth_token=" + URLEncoder.encode(token);
        }
        // Log the page address without the auth token query
        D.debug(url.split("\\?")[0]);
        webview.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called before reload() so the cookie sync happens before the page is requested again.
        NetworkTools.syncCookie("https://api.service.example/i/home");
        // reload() repeats the last loaded address, so the token query built at load time is
        // reused rather than read again from storage.
        webview.reload();
    }
}
