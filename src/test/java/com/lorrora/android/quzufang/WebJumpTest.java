package com.lorrora.android.quzufang;

import static com.lorrora.android.quzufang.WebLoginTest.client;
import static com.lorrora.android.quzufang.WebLoginTest.tab;
import static com.lorrora.android.quzufang.WebLoginTest.webScreen;
import static com.lorrora.android.quzufang.WebLoginTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrora.android.quzufang.control.QuZuFangUrlJumpSchemer;
import com.lorrora.android.quzufang.fagment.MonthPayFragment;
import com.lorrora.android.quzufang.fagment.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** The quzufang:// links and other addresses the pages hand to QuZuFangUrlJumpSchemer. */
@RunWith(AppTestRunner.class)
public class WebJumpTest {
    /**
     * HOME is the first page of every SubPageAct built here, and it is the page upload_portrait
     * must reload afterwards.
     */
    private static final String HOME = "http://service.rental.example/i/home";
    /**
     * The page added on top of HOME in the recreate test; its arguments must survive recreation.
     */
    private static final String ORDERS = "http://service.rental.example/i/order/list";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void homePageAndUserCenterPickTheMainTab() {
        // setup() takes the activity through create, start and resume, so the tab host and its
        // fragments exist before a tab is picked.
        ActivityController<QuZhuFang> controller = Robolectric.buildActivity(QuZhuFang.class).setup();
        QuZhuFang main = controller.get();
        // Starts on tab 1 so that a switch to tab 0 is a visible change.
        WebView orders = tab(main, 1);
        assertTrue(client(orders).shouldOverrideUrlLoading(orders, "quzufang://homePage"));
        // The link only starts an activity, and Robolectric does not deliver it. Replaying the
        // Intent through newIntent is what lets QuZhuFang change its tab.
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        FragmentTabHost tabs = main.findViewById(R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());

        // From a SubPageAct the userCenter link must target QuZhuFang itself and, once delivered,
        // select tab 2 of the same tab host.
        SubPageAct page = webScreen(HOME);
        assertTrue(client(webView(page)).shouldOverrideUrlLoading(webView(page), "quzufang://userCenter"));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(QuZhuFang.class.getName(), intent.getComponent().getClassName());
        controller.newIntent(intent);
        assertEquals(2, tabs.getCurrentTab());
    }

    @Test
    public void uploadPortraitReloadsTheFirstPage() {
        SubPageAct page = webScreen(HOME);
        WebView web = webView(page);
        // Loading a second address first means the final check proves a reload of HOME, not just
        // of whatever was last loaded.
        web.loadUrl("http://service.rental.example/i/order/list"); // a link followed in the page
        assertTrue(client(web).shouldOverrideUrlLoading(web, "quzufang://upload_portrait?name=me"));
        // Expects UploadAvatar started for a result under request code 217, with the link's name
        // value copied into the extras.
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(UploadAvatar.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("me", started.intent.getStringExtra("name"));
        assertEquals(217, started.requestCode);
        // Feeding RESULT_OK back runs the page's result handling. The page must then reload HOME
        // and itself carry RESULT_OK for its caller.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void recreatedScreenKeepsItsPagesAndTitle() {
        // Opens a SubPageAct the way webScreen does, but keeps the controller so the activity can
        // be recreated.
        Intent intent = new Intent(QZFApp.getInstance(), SubPageAct.class)
                .putExtra(SubPageAct.CLASS_NAME, WebFragment.class.getName()).putExtra(SubPageAct.ARG0, HOME);
        ActivityController<SubPageAct> controller = Robolectric.buildActivity(SubPageAct.class, intent).setup();
        Bundle next = new Bundle();
        next.putString(SubPageAct.CLASS_NAME, WebFragment.class.getName());
        next.putString(SubPageAct.ARG0, ORDERS);
        next.putString(SubPageAct.TITLE, "订单");
        controller.get().addFragment(next);
        // Fragment transactions run on the main looper. Idling here commits the added page before
        // recreation, so the back stack really holds it.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() saves state, destroys the activity and builds a new one. The top fragment's
        // ARG0, the single back-stack entry and the title must all come back from that state.
        SubPageAct again = controller.recreate().get();
        assertEquals(ORDERS, again.getSupportFragmentManager().findFragmentById(R.id.container).getArguments()
                .getString(SubPageAct.ARG0));
        assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("订单", ((TextView) again.findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void chatNeedsUserNameAndPortrait() {
        RongIM.connect("u1.secret", new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(ErrorCode errorCode) {
            }
        });
        // The connect call above does not finish at once, so the test polls until getInstance()
        // stops being null.
        TestSupport.waitFor(() -> RongIM.getInstance() != null);
        SubPageAct page = webScreen(HOME);
        WebView web = webView(page);
        // Without a portrait the link is still consumed, but no conversation is opened, as the
        // empty list shows.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "quzufang://chat?user_id=u2&name=Li"));
        assertTrue(RongIM.getInstance().getConversationList().isEmpty());
        // With a portrait as well, a conversation appears whose targetId comes from user_id and
        // whose title comes from name.
        assertTrue(client(web).shouldOverrideUrlLoading(web, "quzufang://chat?user_id=u2&name=Li&portrait=p.png"));
        RongIM.Conversation chat = RongIM.getInstance().getConversationList().get(0);
        assertEquals("u2", chat.targetId);
        assertEquals("Li", chat.title);
    }

    @Test
    public void monthPayOpensTheFormWhenOnline() {
        SubPageAct page = webScreen(HOME);
        WebView web = webView(page);
        // Removing the info for both WIFI and MOBILE is the case the app must treat as offline.
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertTrue(client(web).shouldOverrideUrlLoading(web, "quzufang://month_pay?rent=3000"));
        // Offline, the link is consumed but only shows the net_remind toast: nothing starts and
        // the page stays open.
        assertEquals(page.getString(R.string.net_remind), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // Putting the active info back under TYPE_WIFI is enough for the same link to go ahead.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, cm.getActiveNetworkInfo());
        assertTrue(client(web).shouldOverrideUrlLoading(web, "quzufang://month_pay?rent=3000"));
        // Online, MonthPayFragment opens with rent passed as the string extra "3000", and the
        // current page finishes.
        Intent form = shadowOf(page).getNextStartedActivity();
        assertEquals(MonthPayFragment.class.getName(), form.getStringExtra("className"));
        assertEquals("3000", form.getStringExtra("rent"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void telAsksToCall() {
        SubPageAct page = webScreen(HOME);
        // A tel: link opens a confirm dialog whose message is the number without its scheme.
        assertTrue(client(webView(page)).shouldOverrideUrlLoading(webView(page), "tel:10086"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10086", shadowOf(dialog).getMessage().toString());
        // The button's click handler runs through the main looper, so the looper is idled before
        // the dial Intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void otherAddressesOpenInANewPageButRegisterStays() {
        QuZhuFang main = Robolectric.buildActivity(QuZhuFang.class).setup().get();
        WebView mine = tab(main, 2);
        String orders = "http://service.rental.example/i/order/list?refresh=1";
        // An ordinary address on a tab opens a new SubPageAct for REQUEST_CODE_NEED_REFRESH, with
        // WebFragment, the full URL and arg1 true.
        assertTrue(client(mine).shouldOverrideUrlLoading(mine, orders));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SubPageAct.REQUEST_CODE_NEED_REFRESH, started.requestCode);
        assertEquals(WebFragment.class.getName(), started.intent.getStringExtra("className"));
        assertEquals(orders, started.intent.getStringExtra("arg0"));
        assertTrue(started.intent.getBooleanExtra("arg1", false));

        // Register and find-password addresses return false, so the tab's own web view loads them
        // and nothing new starts.
        assertFalse(client(mine).shouldOverrideUrlLoading(mine, "http://service.rental.example/i/register"));
        assertFalse(client(mine).shouldOverrideUrlLoading(mine, "http://service.rental.example/i/findpass"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void urlParamsRules() {
        // A link with no '?' gives an empty map, not null.
        assertTrue(QuZuFangUrlJumpSchemer.getUrlParams("quzufang://homePage").isEmpty());
        // The empty piece between "&&" is skipped and a key without '=' maps to "". Values stay
        // percent-encoded, which leaves three entries.
        Map<String, String> params = QuZuFangUrlJumpSchemer.getUrlParams("quzufang://chat?a=1&&b&c=%E6%9D%8E");
        assertEquals(3, params.size());
        assertEquals("1", params.get("a"));
        assertEquals("", params.get("b"));
        assertEquals("%E6%9D%8E", params.get("c")); // left encoded: the caller decodes
        // The label is the part after the scheme and before '?'. An http address gives an empty
        // label.
        assertEquals("chat", new QuZuFangUrlJumpSchemer("quzufang://chat?a=1").getLabel());
        assertEquals("login", new QuZuFangUrlJumpSchemer("quzufang://login").getLabel());
        assertEquals("", new QuZuFangUrlJumpSchemer(HOME + "?a=1").getLabel());
    }

    @Test
    public void backStepsBackUntilAPageSaysGoRoot() {
        SubPageAct page = webScreen(HOME);
        WebView web = webView(page);
        String list = "http://service.rental.example/i/order/list";
        // Each URL is pushed into the shadow history and reported finished, as a real navigation
        // would be. The back button then sees history, and the title follows the last page.
        for (String url : new String[] { HOME, list }) {
            shadowOf(web).pushEntryToHistory(url);
            client(web).onPageFinished(web, url);
        }
        assertEquals(web.getTitle(), ((TextView) page.findViewById(R.id.action_bar_title)).getText().toString());
        // While there is history, back calls goBack once and keeps the screen open.
        page.findViewById(R.id.action_bar_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // A finished page whose URL carries go_root=1 makes back skip the history. The goBack
        // count stays at one and the screen finishes instead.
        shadowOf(web).pushEntryToHistory(list + "?go_root=1");
        client(web).onPageFinished(web, list + "?go_root=1");
        page.findViewById(R.id.action_bar_back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }
}
