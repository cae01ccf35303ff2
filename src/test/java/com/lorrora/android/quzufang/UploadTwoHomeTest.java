/*
 * Drives UploadTwoHomeAct, the house form of the publish flow. Text rows are typed into, and
 * picker rows open PublishHomeSelectionAct with request 301 and read back its result intent.
 * Submit opens the login WebViewAct with request 304 when not logged in; otherwise it posts the
 * form and opens the stored house page with request 600. The tests follow a house from form to
 * server and back into editing through UploadOneHomeAct, check the order of field validation and a
 * server refusal, drill into the area and subway lists, and check when the uploadHouseTwoCache
 * draft is saved and restored.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrora.android.quzufang.entity.BDHouseInfoEntity;
import com.lorrora.android.quzufang.entity.PublishHouseInfoEntity;
import com.lorrora.android.quzufang.entity.PublishSelectionEntity;
import com.lorrora.android.quzufang.tools.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class UploadTwoHomeTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        PublishHomeSelectionAct.selectionData = null;
    }

    static Intent extras() {
        // Pay month 1 with one uploaded URL for each of the first three image groups and none for
        // the fourth, as step one sends them.
        return new Intent().putExtra("city_id", "440300").putExtra("paymonth_id", "1")
                .putStringArrayListExtra("imagesOne", new ArrayList<String>(Arrays.asList("http://service.rental.example/uploads/0.jpg")))
                .putStringArrayListExtra("imagesTwo", new ArrayList<String>(Arrays.asList("http://service.rental.example/uploads/1.jpg")))
                .putStringArrayListExtra("imagesThree", new ArrayList<String>(Arrays.asList("http://service.rental.example/uploads/2.jpg")));
    }

    static UploadTwoHomeAct open(Intent intent) {
        return Robolectric.buildActivity(UploadTwoHomeAct.class, intent).setup().get();
    }

    static void type(Activity act, int row, String text) {
        ((EditText) act.findViewById(row).findViewById(R.id.publish_home_info_edittext)).setText(text);
    }

    static String label(Activity act, int row) {
        return ((TextView) act.findViewById(row).findViewById(R.id.publish_home_info_textview)).getText().toString();
    }

    static PublishHomeSelectionAct selection(Intent intent) {
        PublishHomeSelectionAct sel = Robolectric.buildActivity(PublishHomeSelectionAct.class, intent).setup().get();
        ListView list = sel.findViewById(R.id.publish_home_selection_listview);
        // The list's adapter is set after activity setup, so positions can only be used once it
        // exists.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        return sel;
    }

    static void tap(PublishHomeSelectionAct sel, int position) {
        ListView list = sel.findViewById(R.id.publish_home_selection_listview);
        // getView builds a fresh row just for the click. The position is passed as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static TextView row(PublishHomeSelectionAct sel, int position) {
        ListView list = sel.findViewById(R.id.publish_home_selection_listview);
        return list.getAdapter().getView(position, null, list).findViewById(R.id.publish_home_selection_item_text);
    }

    /** A picker row of the form, the taps in its selection list, and the choice back to the form. */
    static void pick(Activity form, int rowId, int... positions) {
        form.findViewById(rowId).performClick();
        IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(301, started.requestCode);
        PublishHomeSelectionAct sel = selection(started.intent);
        for (int position : positions) {
            tap(sel, position);
        }
        assertTrue(sel.isFinishing());
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
    }

    /** What the login page does: posts the number with the app's cookies and leads to quzufang://login_suc. */
    static void logIn(WebViewAct web) throws Exception {
        // The page's answer for the posted number is fed to the WebViewClient as a navigation. Its
        // login_suc target makes WebViewAct finish, which is what the wait checks.
        String location = TestSupport.page("https://rental.example/i/login", "mobile=13800138000");
        WebView webView = web.findViewById(R.id.mWebView);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        TestSupport.waitFor(web::isFinishing);
    }

    /**
     * Sets only the community and resubmits, relying on the form's other fields already being
     * filled, as they are when editing.
     */
    static String fillAndSubmit(UploadTwoHomeAct two, String community) {
        type(two, R.id.upload_home_info_community, community);
        two.findViewById(R.id.tv_two_next_button).performClick();
        // The page opens only after the submit's server call returns, so the started activity is
        // polled for.
        TestSupport.waitFor(() -> shadowOf(two).peekNextStartedActivityForResult() != null);
        IntentForResult next = shadowOf(two).getNextStartedActivityForResult();
        assertEquals(600, next.requestCode);
        return next.intent.getStringExtra("url");
    }

    @Test
    public void publishFromOptionsToStoredHouseThenEditIt() throws Exception {
        UploadTwoHomeAct two = open(extras());
        type(two, R.id.upload_home_info_address, "莲花路 12 号");
        type(two, R.id.upload_home_info_floor, "5");
        type(two, R.id.upload_home_info_size, "89");
        // Labels join the chosen titles with a space. Area 0 then 0 reads "福田区 香蜜湖", house type 0
        // then 1 reads "整租 两室一厅", and decorate 2 reads "精装".
        pick(two, R.id.upload_home_info_area, 0, 0);
        pick(two, R.id.upload_home_info_subway, 0);
        pick(two, R.id.upload_home_info_house_type, 0, 1);
        pick(two, R.id.upload_home_info_decorate, 2);
        pick(two, R.id.upload_home_info_orientation, 1);
        assertEquals("福田区 香蜜湖", label(two, R.id.upload_home_info_area));
        assertEquals("不限", label(two, R.id.upload_home_info_subway));
        assertEquals("整租 两室一厅", label(two, R.id.upload_home_info_house_type));
        assertEquals("精装", label(two, R.id.upload_home_info_decorate));

        // not logged in: the login page, then the same submit again
        type(two, R.id.upload_home_info_community, "阳光花园");
        // With no token yet, submit opens the login page (request 304) instead of posting.
        two.findViewById(R.id.tv_two_next_button).performClick();
        IntentForResult login = shadowOf(two).getNextStartedActivityForResult();
        assertEquals(304, login.requestCode);
        logIn(Robolectric.buildActivity(WebViewAct.class, login.intent).setup().get());
        // A step-one draft planted here must be gone once the submit succeeds.
        SharedPreUtils.putString("uploadHouseOneCache", "{}");
        // RESULT_OK from the login makes the form resend the same submit without another click.
        shadowOf(two).receiveResult(login.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> shadowOf(two).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(two).getNextStartedActivityForResult().intent;
        String url = next.getStringExtra("url");
        assertEquals("", SharedPreUtils.getString("uploadHouseOneCache"));
        String stored = TestSupport.page(url, null);
        // The stored page lists the house as community, area, house type, size with ㎡, then
        // subway.
        assertTrue(stored, stored.contains("阳光花园 福田区 香蜜湖 整租 两室一厅 89㎡ 地铁：不限"));
        assertTrue(stored.contains("href=\"/bdhouse/rob?go_root=1\""));

        // the page's go_root link: drafts dropped unless for a contract upload, result 200 down the chain
        WebViewAct contractPage = Robolectric.buildActivity(WebViewAct.class,
                new Intent(next).putExtra("isUploadContract", true)).setup().get();
        WebView contractView = contractPage.findViewById(R.id.mWebView);
        SharedPreUtils.putString("uploadHouseTwoCache", "{}");
        assertTrue(shadowOf(contractView).getWebViewClient().shouldOverrideUrlLoading(contractView,
                "http://service.rental.example/bdhouse/rob?go_root=1"));
        assertEquals("{}", SharedPreUtils.getString("uploadHouseTwoCache"));
        WebViewAct done = Robolectric.buildActivity(WebViewAct.class, next).setup().get();
        WebView view = done.findViewById(R.id.mWebView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Only the /bdhouse/rob path with go_root is intercepted. Another path loads normally, and
        // the page stays open.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://service.rental.example/bdhouse/x?go_root=1"));
        assertFalse(done.isFinishing());
        // The rob link finishes this page with 200 and empties the step-two draft. The 200 is then
        // passed down to the form.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://service.rental.example/bdhouse/rob?go_root=1"));
        assertEquals(200, shadowOf(done).getResultCode());
        assertEquals("", SharedPreUtils.getString("uploadHouseTwoCache"));
        shadowOf(two).receiveResult(next, 200, null);
        assertEquals(200, shadowOf(two).getResultCode());
        assertTrue(two.isFinishing());

        // editing it: step one gets the stored house, its images and its form
        String id = url.substring(url.lastIndexOf('/') + 1);
        // Opening step one with bdhouse_id reloads the house's images, so group three gets back
        // the URL sent from step one.
        UploadOneHomeAct one = UploadOneHomeTest.open("1", id);
        TestSupport.waitFor(() -> UploadOneHomeTest.tile(one, R.id.ll_upload_three_image_container, 0) != null);
        assertEquals("http://service.rental.example/uploads/2.jpg",
                UploadOneHomeTest.tile(one, R.id.ll_upload_three_image_container, 0).getUrl());
        one.findViewById(R.id.tv_next_button).performClick();
        // Step two is opened with the intent step one started, which brings the stored form back.
        UploadTwoHomeAct edit = open(shadowOf(one).getNextStartedActivityForResult().intent);
        assertEquals("福田区 香蜜湖", label(edit, R.id.upload_home_info_area));
        // Resubmitting the edited house returns the same URL, so the existing house is updated
        // rather than a new one created.
        assertEquals(url, fillAndSubmit(edit, "翠湖苑"));
        assertTrue(TestSupport.page(url, null).contains("翠湖苑 福田区 香蜜湖"));
    }

    @Test
    public void submitChecksFieldsInOrderThenShowsServerRefusal() {
        UploadTwoHomeAct two = open(extras());
        // fills[i] supplies exactly the field that tips[i] complains about. Each click stops at
        // the first missing field, so the order of both arrays must follow the form's checks; the
        // subway is never required.
        Runnable[] fills = {
                () -> type(two, R.id.upload_home_info_community, "阳光花园"),
                () -> type(two, R.id.upload_home_info_address, "莲花路 12 号"),
                () -> type(two, R.id.upload_home_info_floor, "5"),
                () -> type(two, R.id.upload_home_info_size, "89"),
                () -> pick(two, R.id.upload_home_info_area, 2),
                () -> pick(two, R.id.upload_home_info_house_type, 1, 0),
                () -> pick(two, R.id.upload_home_info_decorate, 0),
                () -> pick(two, R.id.upload_home_info_orientation, 4) };
        String[] tips = { "请输入小区名称", "请输入地址", "请输入楼层", "请输入房屋面积", "请选择房屋区域", "请选择户型",
                "请选择装修情况", "请选择房屋朝向" };
        for (int i = 0; i < fills.length; i++) {
            two.findViewById(R.id.tv_two_next_button).performClick();
            assertEquals(tips[i], UploadOneHomeTest.tip());
            fills[i].run();
        }
        // A single tap on position 2 of the area list finishes it, so the label holds only "罗湖区"
        // with no second level.
        assertEquals("罗湖区", label(two, R.id.upload_home_info_area));
        // a token the server does not know: its refusal is shown
        SharedPreUtils.putString("token", "u9.stale");
        two.findViewById(R.id.tv_two_next_button).performClick();
        TestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void selectionListsDrillDownAndMarkTheChoice() {
        // itemType 100 opens the area list, and the row matching the first word of textViewContent
        // (row 1) starts selected. Tapping it drills into that district, where 后海 is again row 1
        // and marked. The second tap returns itemType 105 with the district title, the
        // second-level id and the Area entity.
        Intent areas = new Intent().putExtra("itemType", 100).putExtra("textViewContent", "南山区 后海")
                .putExtra("city_id", "440300").putExtra("paymonth_id", "1");
        PublishHomeSelectionAct sel = selection(areas);
        assertEquals("选择区域", ((TextView) sel.findViewById(R.id.action_bar_title)).getText().toString());
        assertTrue(row(sel, 1).isSelected());
        assertFalse(row(sel, 0).isSelected());
        tap(sel, 1);
        assertEquals("后海", row(sel, 1).getText().toString());
        assertTrue(row(sel, 1).isSelected());
        tap(sel, 1);
        Intent result = shadowOf(sel).getResultIntent();
        assertEquals(105, result.getIntExtra("itemType", 0));
        assertEquals("南山区", result.getStringExtra("oneLevelTitle"));
        assertEquals("4403052", result.getStringExtra("twoLevelId"));
        assertEquals("440305", ((PublishSelectionEntity.Area) result.getSerializableExtra("area")).getDistrict_id());

        // itemType 107 opens the subway list with nothing preselected. Tap 2 opens a line without
        // finishing, and tap 0 picks its first station; the result comes back as itemType 108.
        Intent subway = new Intent(areas).putExtra("itemType", 107).putExtra("textViewContent", "");
        sel = selection(subway);
        assertEquals("选择地铁", ((TextView) sel.findViewById(R.id.action_bar_title)).getText().toString());
        tap(sel, 2);
        assertFalse(sel.isFinishing());
        tap(sel, 0);
        result = shadowOf(sel).getResultIntent();
        assertEquals(108, result.getIntExtra("itemType", 0));
        assertEquals("2号线", result.getStringExtra("oneLevelTitle"));
        assertEquals("后海", result.getStringExtra("content"));
        assertEquals("201", result.getStringExtra("twoLevelId"));
    }

    @Test
    public void listingWithoutAnImageArrayHasNoImages() throws Exception {
        // An images value that is not an array gives an empty list rather than an error.
        assertTrue(new PublishHouseInfoEntity("{\"id\":\"7\",\"images\":\"\"}").getImages().isEmpty());
    }

    @Test
    public void draftRestoredOnNextVisitButNotSavedForAHouse() {
        UploadTwoHomeAct two = open(extras());
        type(two, R.id.upload_home_info_community, "阳光花园");
        type(two, R.id.upload_home_info_address, "莲花路 12 号");
        type(two, R.id.upload_home_info_floor, "5");
        type(two, R.id.upload_home_info_size, "89");
        // Area 1 then 0 gives "南山区 科技园", which the restored form must show.
        pick(two, R.id.upload_home_info_area, 1, 0);
        two.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        UploadTwoHomeAct again = open(extras());
        assertEquals("阳光花园", ((EditText) again.findViewById(R.id.upload_home_info_community)
                .findViewById(R.id.publish_home_info_edittext)).getText().toString());
        assertEquals("南山区 科技园", label(again, R.id.upload_home_info_area));
        // the restored area counts for submit: the next check is the house type
        again.findViewById(R.id.tv_two_next_button).performClick();
        assertEquals("请选择户型", UploadOneHomeTest.tip());

        BDHouseInfoEntity house = new BDHouseInfoEntity();
        house.setCommunity("翠湖苑");
        // A form opened with houseEntity is editing a house: its back press leaves the stored
        // draft as it was, still holding the earlier community.
        UploadTwoHomeAct editing = open(extras().putExtra("houseEntity", house));
        editing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(SharedPreUtils.getString("uploadHouseTwoCache").contains("阳光花园"));
    }
}
