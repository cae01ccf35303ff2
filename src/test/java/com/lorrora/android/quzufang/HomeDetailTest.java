/*
 * Exercises HomeDetailAct: open shows a house by id and waits for the landlord's name, popup taps
 * the booking row and returns the newest dialog, book types a viewing time and submits, and orders
 * fetches the order list as text. Login comes from WebLoginTest.logIn on a web screen. setUp
 * resets and requests the logout page, so a booking made without logging in first reaches the
 * login screen.
 */
package com.lorrora.android.quzufang;

import static com.lorrora.android.quzufang.WebLoginTest.logIn;
import static com.lorrora.android.quzufang.WebLoginTest.webScreen;
import static com.lorrora.android.quzufang.WebLoginTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrora.android.quzufang.fagment.WebFragment;
import com.lorrora.android.quzufang.tools.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** HomeDetailAct: the house page, its landlord, and booking a viewing through the stand-in. */
@RunWith(AppTestRunner.class)
public class HomeDetailTest {
    /**
     * Toast shown once a booking is accepted; tests wait on it because booking finishes
     * asynchronously.
     */
    private static final String BOOKED = "预约成功，房东会尽快与您联系";

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.page("http://service.rental.example/i/logout", null);
    }

    private static HomeDetailAct open(String houseId) {
        // The intent carries an explicit component plus the house_id extra.
        Intent intent = new Intent(QZFApp.getInstance(), HomeDetailAct.class).putExtra("house_id", houseId);
        HomeDetailAct act = Robolectric.buildActivity(HomeDetailAct.class, intent).setup().get();
        TextView name = act.findViewById(R.id.tv_details_name);
        // The landlord's name arrives after a load, so open returns only once it is shown.
        TestSupport.waitFor(() -> name.getText().length() > 0);
        return act;
    }

    /** Opens the booking popup; answers it. */
    private static Dialog popup(HomeDetailAct act) {
        act.findViewById(R.id.ll_details_bespeak_home).performClick();
        // The tap shows the popup at once, so the newest dialog is the popup.
        return ShadowDialog.getLatestDialog();
    }

    private static void book(HomeDetailAct act, String time) {
        Dialog popup = popup(act);
        ((EditText) popup.findViewById(R.id.tv_detail_look_time)).setText(time);
        popup.findViewById(R.id.tv_detail_confrim_submit).performClick();
    }

    private static String orders() {
        return TestSupport.page("http://service.rental.example/i/order/list", null);
    }

    @Test
    public void showsTheHouseAndItsLandlord() {
        HomeDetailAct act = open("2001");
        String url = shadowOf((WebView) act.findViewById(R.id.mWebView)).getLastLoadedUrl();
        // The web view loads a house page built from the id; the same url is fetched to check that
        // the page holds the listing title.
        assertEquals("http://rental.example/house/2001", url);
        assertTrue(TestSupport.page(url, null).contains("阳光小区 两室一厅"));
        assertEquals("王先生", ((TextView) act.findViewById(R.id.tv_details_name)).getText().toString());
        assertEquals("13800000001", ((TextView) act.findViewById(R.id.tv_details_mobile)).getText().toString());
        ImageView avatar = act.findViewById(R.id.iv_details_icon);
        // Waits until the avatar is a decoded bitmap 48 pixels wide, meaning the image arrived and
        // is not just a placeholder.
        TestSupport.waitFor(() -> {
            Drawable drawable = avatar.getDrawable();
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 48;
        });

        act.findViewById(R.id.ll_details_call).performClick();
        // Tapping call shows an alert with the landlord's number as its message instead of
        // dialling.
        assertEquals("13800000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The protocol row in the booking popup opens WebViewAct titled 看房协议, with a url whose
        // page carries the same title.
        popup(act).findViewById(R.id.ll_look_home_protocol).performClick();
        Intent agreement = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), agreement.getComponent().getClassName());
        assertEquals("看房协议", agreement.getStringExtra("title"));
        assertTrue(TestSupport.page(agreement.getStringExtra("url"), null).contains("<title>看房协议</title>"));
    }

    @Test
    public void bookingWhenLoggedIn() {
        // Logs in through a web screen before the house opens, so the booking goes straight
        // through.
        logIn(webScreen("http://api.rentals.example/i/login"));
        HomeDetailAct act = open("2002");
        book(act, "6月1日 10:00");
        // Besides the toast, the time is kept as bespeak_time and an order line naming the house
        // and time appears in the list.
        TestSupport.waitFor(() -> BOOKED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6月1日 10:00", SharedPreUtils.getString("bespeak_time"));
        assertTrue(orders().contains("看房预约：翠竹苑 一室一厅，6月1日 10:00"));
    }

    @Test
    public void emptyTimeShowsThePopupAgain() {
        HomeDetailAct act = open("2001");
        Dialog first = popup(act);
        // Submitting with no time shows an alert and a fresh popup; the first popup is dismissed
        // and no login is started.
        first.findViewById(R.id.tv_detail_confrim_submit).performClick();
        assertEquals("请选择看房时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertFalse(first.isShowing());
        assertNull(shadowOf(act).getNextStartedActivityForResult());
    }

    @Test
    public void bookingGoesThroughLoginFirst() {
        HomeDetailAct act = open("2003");
        book(act, "6月2日 15:00");
        // Without a session the booking opens the login web screen for a result with code 301 and
        // WebFragment as className, and nothing reaches the order list yet.
        IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(301, login.requestCode);
        assertEquals(WebFragment.class.getName(), login.intent.getStringExtra("className"));
        SubPageAct page = webScreen(login.intent);
        assertEquals("https://rental.example/user/login", shadowOf(webView(page)).getLastLoadedUrl());
        assertFalse(orders().contains("6月2日 15:00"));

        logIn(page);
        // RESULT_OK for code 301 resumes the pending booking with the time typed before login.
        shadowOf(act).receiveResult(login.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> BOOKED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(orders().contains("看房预约：海景花园 三室两厅，6月2日 15:00"));
    }
}
