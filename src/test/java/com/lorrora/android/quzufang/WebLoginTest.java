/*
 * Runs login and logout from end to end. A screen's web view is pointed at a login or home
 * address, and TestSupport.page is used to read the links that page offers, or, with a second
 * argument, the address it leads to next. Those links are handed to the screen's WebViewClient
 * just as a tap would hand them. The static helpers here are shared with WebJumpTest. Results are
 * read from the saved token, RongIM's current user, HomePageFragment.needRefresh and the shadows'
 * started activities and result codes.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.lorrora.android.quzufang.fagment.HomePageFragment;
import com.lorrora.android.quzufang.fagment.WebFragment;
import com.lorrora.android.quzufang.tools.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.rong.imkit.RongIM;

/** Login and logout through the web pages, the app's screens and the stand-in's sessions. */
@RunWith(AppTestRunner.class)
public class WebLoginTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // a clean device on the stand-in, as after its logout page
        TestSupport.page("http://service.rental.example/i/logout", null);
        // needRefresh is static and outlives the activities, so it is cleared here; otherwise the
        // tests could not see it turn true.
        HomePageFragment.needRefresh = false;
    }

    /**
     * Builds and resumes a SubPageAct from an Intent, such as one a screen started for a result,
     * since Robolectric never launches it.
     */
    static SubPageAct webScreen(Intent intent) {
        return Robolectric.buildActivity(SubPageAct.class, intent).setup().get();
    }

    /**
     * className and arg0 are the extras SubPageAct reads to open a WebFragment on the address.
     */
    static SubPageAct webScreen(String url) {
        Intent intent = new Intent(QZFApp.getInstance(), SubPageAct.class);
        intent.putExtra("className", WebFragment.class.getName());
        intent.putExtra("arg0", url);
        return webScreen(intent);
    }

    /**
     * getRefreshableView returns the WebView held inside the pull-to-refresh wrapper.
     */
    static WebView webView(Activity screen) {
        return ((PullToRefreshWebView) screen.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
    }

    /** Taps a tab of the main screen; answers the web view of the orders or mine tab. */
    static WebView tab(QuZhuFang main, int index) {
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        // Tab changes commit fragments through the main looper. It is idled first so that
        // R.id.webview finds the web view of the tab just shown.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.webview);
    }

    static WebViewClient client(WebView webView) {
        // The shadow keeps the client the app set, so tests can call shouldOverrideUrlLoading and
        // onPageFinished on it without loading anything.
        return shadowOf(webView).getWebViewClient();
    }

    /** The login page on the stand-in logs the device in; the screen gets the page's next address. */
    static void logIn(SubPageAct login) {
        WebView web = webView(login);
        // Sending a mobile number for the loaded page yields the login_suc link carrying the new
        // token.
        String next = TestSupport.page(shadowOf(web).getLastLoadedUrl(), "mobile=13800000000");
        assertTrue(next, next.startsWith("quzufang://login_suc?token="));
        assertTrue(client(web).shouldOverrideUrlLoading(web, next));
        // The screen finishes after the call returns, so the test waits before reading RESULT_OK.
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void loginFromTheMineTab() throws Exception {
        ActivityController<QuZhuFang> controller = Robolectric.buildActivity(QuZhuFang.class).setup();
        QuZhuFang main = controller.get();
        TestSupport.waitFor(() -> RongIM.getInstance() != null); // the guest connection
        WebView mine = tab(main, 2);
        String home = shadowOf(mine).getLastLoadedUrl();
        assertEquals("https://api.service.example/i/home", home);
        assertTrue(TestSupport.page(home, null).contains("href=\"quzufang://login\""));

        // The link starts SubPageAct for REQUEST_CODE_LOGIN; the test builds that screen itself
        // from the started Intent.
        assertTrue(client(mine).shouldOverrideUrlLoading(mine, "quzufang://login"));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SubPageAct.REQUEST_CODE_LOGIN, started.requestCode);
        SubPageAct login = webScreen(started.intent);
        assertEquals("https://api.rentals.example/i/login", shadowOf(webView(login)).getLastLoadedUrl());
        logIn(login);

        // The saved token starts with the user id and a '.'. RongIM must be connected as that id,
        // and needRefresh must be set.
        String token = SharedPreUtils.getString("token");
        assertTrue(token, token.startsWith("u13800000000."));
        assertEquals("u13800000000", RongIM.getInstance().getCurrentUserId());
        assertTrue(HomePageFragment.needRefresh);

        // the orders tab now asks for the user's page, which the stand-in answers for the session
        WebView orders = tab(main, 1);
        String list = shadowOf(orders).getLastLoadedUrl();
        // The orders address carries the saved token, URL-encoded, as auth_token.
        assertEquals("https://api.rental.example/i/order/list?auth_token="
                + URLEncoder.encode(token, StandardCharsets.UTF_8.name()), list);
        assertTrue(TestSupport.page(list, null).contains("quzufang://userCenter"));
        // A pause and resume of the main screen must reload the orders web view exactly once.
        int reloads = shadowOf(orders).getReloadInvocations();
        controller.pause().resume();
        assertEquals(reloads + 1, shadowOf(orders).getReloadInvocations());
    }

    @Test
    public void blankTokenFetchesTheDeviceToken() throws Exception {
        SubPageAct login = webScreen("http://api.rentals.example/i/login");
        WebView web = webView(login);
        // The number is sent only to learn the token the page answers with. The link handed to the
        // client has an empty token.
        String next = TestSupport.page("http://api.rentals.example/i/login", "mobile=13900000000");
        assertTrue(client(web).shouldOverrideUrlLoading(web, "quzufang://login_suc?token="));
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The token is cut from after the first '=' and decoded. Even though the link was blank,
        // RongIM must end up connected as the part of that token before its '.'.
        String token = URLDecoder.decode(next.substring(next.indexOf('=') + 1), "UTF-8");
        assertEquals(token.substring(0, token.indexOf('.')), RongIM.getInstance().getCurrentUserId());
    }

    @Test
    public void logoutFromTheMineTab() {
        // Logs in on a separate screen first; the new main screen's mine tab then shows the
        // logged-in page.
        logIn(webScreen("http://api.rentals.example/i/login"));
        QuZhuFang main = Robolectric.buildActivity(QuZhuFang.class).setup().get();
        WebView mine = tab(main, 2);
        // The logout address is taken from the page's own href: any http link ending in /logout.
        Matcher link = Pattern.compile("href=\"(http[^\"]*/logout)\"")
                .matcher(TestSupport.page(shadowOf(mine).getLastLoadedUrl(), null));
        assertTrue(link.find());

        // the app forgets the user, then the page loads: the stand-in ends the session and answers the logged-out page
        assertFalse(client(mine).shouldOverrideUrlLoading(mine, link.group(1)));
        assertEquals("", SharedPreUtils.getString("token"));
        assertNull(RongIM.getInstance());
        assertTrue(HomePageFragment.needRefresh);
        assertTrue(TestSupport.page(link.group(1), null).contains("href=\"quzufang://login\""));
        // Re-selecting the orders tab must show the logged-out text.
        assertTrue(TestSupport.page(shadowOf(tab(main, 1)).getLastLoadedUrl(), null).contains("登录后查看订单"));

        // a page's quzufang://loginout: the main screen stays, any other screen closes with OK
        String next = "quzufang://loginout";
        assertTrue(client(mine).shouldOverrideUrlLoading(mine, next));
        assertFalse(main.isFinishing());
        SubPageAct page = webScreen("https://api.service.example/i/home");
        assertTrue(client(webView(page)).shouldOverrideUrlLoading(webView(page), next));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
