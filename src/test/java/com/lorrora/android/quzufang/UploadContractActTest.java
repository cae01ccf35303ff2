/*
 * Drives UploadContractAct under Robolectric. Each test logs in through the jump schemer, then
 * fills the four image groups by faking camera results. The tests check the next button's tip for
 * each empty group and its start of WebViewAct with request code 600. They also check when the
 * uploadContractCache draft is restored and when it is dropped. The static helpers are shared by
 * all three tests. shoot depends on ImagePicker.imagePath being the file the camera intent is told
 * to write. Each test first calls TestSupport.reset.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorrora.android.quzufang.control.QuZuFangUrlJumpSchemer;
import com.lorrora.android.quzufang.image.ImagePicker;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.widgets.UploadImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(AppTestRunner.class)
public class UploadContractActTest {

    /**
     * Each row pairs a group's add button with the LinearLayout that holds its UploadImage tiles.
     * The row order is also the order in which the next button checks the groups, which is why the
     * first test's tips array lines up index by index.
     */
    static final int[][] GROUPS = { { R.id.iv_upload_one_button, R.id.ll_upload_one_image_container },
            { R.id.iv_upload_two_button, R.id.ll_upload_two_image_container },
            { R.id.iv_upload_three_button, R.id.ll_upload_three_image_container },
            { R.id.iv_upload_four_button, R.id.ll_upload_four_image_container } };

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** What the login page does: the stand-in logs this device in, and its login_suc URL goes to the app. */
    static void login(Activity act, String mobile) throws Exception {
        // The string TestSupport.page returns for the posted mobile number is handed to jump as a
        // URL to act on. A different mobile number therefore means a different login, which the
        // draft test relies on.
        QuZuFangUrlJumpSchemer.jump(act, TestSupport.page("http://service.rental.example/i/login", "mobile=" + mobile));
    }

    /** A group's button, 拍照 in ImagePicker's dialog, the camera's photo back; waits for its upload. */
    static String shoot(Activity act, int button, int container) throws Exception {
        act.findViewById(button).performClick();
        // Item 0 of the picker dialog is the camera choice. get rather than peek consumes the
        // started intent, so a later getNextStartedActivityForResult only sees what comes after
        // it.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(ImagePicker.imagePath)) {
            // The content "photo <button id>" differs per group, so each group uploads a distinct
            // file.
            out.write(("photo " + button).getBytes(StandardCharsets.UTF_8));
        }
        // The data intent is null, so the screen has to read the photo from ImagePicker.imagePath
        // rather than from the result.
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        LinearLayout group = act.findViewById(container);
        // The new tile is taken to be the group's last child.
        UploadImage tile = (UploadImage) group.getChildAt(group.getChildCount() - 1);
        // getUrl stays null until the upload answers, so the URL returned is the one the server
        // gave.
        TestSupport.waitFor(() -> tile.getUrl() != null);
        return tile.getUrl();
    }

    static String tip() {
        // Reads whichever AlertDialog was shown last, so it must follow the click that raised the
        // tip. Otherwise it returns an older dialog's message.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    static String url(Activity act, int container, int index) {
        return ((UploadImage) ((LinearLayout) act.findViewById(container)).getChildAt(index)).getUrl();
    }

    static int count(Activity act, int container) {
        return ((LinearLayout) act.findViewById(container)).getChildCount();
    }

    private static UploadContractAct open(String houseId, String payMonth) {
        Intent intent = new Intent().putExtra("paymonth_id", payMonth);
        // For null, house_id is left out entirely. The draft test shows that a missing house_id
        // and "0" both reach the draft kept under pay month 1.
        if (houseId != null) {
            intent.putExtra("house_id", houseId);
        }
        return Robolectric.buildActivity(UploadContractAct.class, intent).setup().get();
    }

    private static void back(Activity act) {
        // Only ACTION_DOWN is sent, straight to onKeyDown. That is the path through which the
        // screen's back handling saves the draft.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void uploadStoresContractAndReloadsByHouseId() throws Exception {
        SharedPreUtils.putString("city_code", "440300");
        UploadContractAct act = open("2001", "7");
        login(act, "13800000001");
        // Pass i clicks next while group i is still empty, expects tips[i] with nothing started,
        // then fills group i. The following pass therefore stops at group i+1, and after four
        // passes every group has one tile.
        String[] tips = { "请上传房源及公司照片", "请上传租户租房合同", "请上传分期合同", "请上传租户身份证正反面" };
        String[] urls = new String[4];
        for (int i = 0; i < 4; i++) {
            act.findViewById(R.id.tv_next_button).performClick();
            assertEquals(tips[i], tip());
            assertNull(shadowOf(act).getNextStartedActivityForResult());
            urls[i] = shoot(act, GROUPS[i][0], GROUPS[i][1]);
        }
        act.findViewById(R.id.tv_next_button).performClick();
        // The WebViewAct start comes after the click returns, so peek is polled before get
        // consumes it.
        TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        IntentForResult next = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(600, next.requestCode);
        assertEquals(WebViewAct.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBooleanExtra("isUploadContract", false));

        // the next page's 完成 link closes WebViewAct with 200, and this screen passes it on
        String page = TestSupport.page(next.intent.getStringExtra("url"), null);
        // The page for the upload's url extra has to name house 2001.
        assertTrue(page, page.contains("2001"));
        // The page's first href is the link whose loading is intercepted below.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        WebViewAct web = Robolectric.buildActivity(WebViewAct.class, next.intent).setup().get();
        WebView webView = web.findViewById(R.id.mWebView);
        // Calling the WebViewClient directly stands for tapping the link; WebViewAct then finishes
        // with result 200.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
        assertEquals(200, shadowOf(web).getResultCode());
        // The 200 is delivered to the upload screen by hand, which makes it finish with 200 too.
        shadowOf(act).receiveResult(next.intent, 200, null);
        assertTrue(act.isFinishing());
        assertEquals(200, shadowOf(act).getResultCode());

        // reopened for the house, the groups come back from the stand-in, and no draft is kept
        UploadContractAct again = open("2001", "7");
        // The four groups are refilled in the background from the house's stored record. The test
        // waits on the last group, then checks that each group holds exactly the URL uploaded
        // earlier.
        TestSupport.waitFor(() -> count(again, GROUPS[3][1]) == 1);
        for (int i = 0; i < 4; i++) {
            assertEquals(1, count(again, GROUPS[i][1]));
            assertEquals(urls[i], url(again, GROUPS[i][1], 0));
        }
        again.findViewById(R.id.action_bar_back).performClick();
        assertTrue(again.isFinishing());
        // Leaving a screen opened for a house leaves the draft preference empty.
        assertEquals("", SharedPreUtils.getString("uploadContractCache"));
    }

    @Test
    public void uploadWithoutHouseIsKeptUnderItsPayMonth() throws Exception {
        // House id "0" with pay month 8: the result page is expected to name the pay month, since
        // there is no house.
        UploadContractAct act = open("0", "8");
        login(act, "13800000004");
        for (int[] group : GROUPS) {
            shoot(act, group[0], group[1]);
        }
        act.findViewById(R.id.tv_next_button).performClick();
        TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        String page = TestSupport.page(shadowOf(act).getNextStartedActivityForResult().intent.getStringExtra("url"), null);
        assertTrue(page, page.contains("月付订单 8 的合同已上传"));
    }

    @Test
    public void draftRestoredThenDroppedForAnotherPayMonthOrToken() throws Exception {
        // No house_id and pay month 1; back then saves the group-two upload as the draft.
        UploadContractAct act = open(null, "1");
        login(act, "13800000002");
        String url = shoot(act, GROUPS[1][0], GROUPS[1][1]);
        back(act);

        UploadContractAct again = open("0", "1");
        assertEquals(url, url(again, GROUPS[1][1], 0));
        // Group one stays empty because the draft only held group two.
        assertEquals(0, count(again, GROUPS[0][1]));
        // the action bar back saves the draft too (the image closed first is left out)
        String second = shoot(again, GROUPS[2][0], GROUPS[2][1]);
        ((UploadImage) ((LinearLayout) again.findViewById(GROUPS[1][1])).getChildAt(0)).findViewById(R.id.iv_close).performClick();
        again.findViewById(R.id.action_bar_back).performClick();
        UploadContractAct third = open(null, "1");
        assertEquals(0, count(third, GROUPS[1][1]));
        assertEquals(second, url(third, GROUPS[2][1], 0));

        // another pay month drops it
        assertEquals(0, count(open(null, "2"), GROUPS[2][1]));
        assertEquals("", SharedPreUtils.getString("uploadContractCache"));

        // so does another login
        back(third);
        login(third, "13800000003");
        assertEquals(0, count(open(null, "1"), GROUPS[2][1]));
        assertEquals("", SharedPreUtils.getString("uploadContractCache"));
    }
}
