/*
 * Covers the month-pay order form hosted in SubPageAct. The form is opened either from the pay
 * jump link or with explicit arguments, the rent term is chosen in a popup, and the date,
 * district, community, name, ID, company and referrer are filled through pickers before
 * submitting. A successful submit opens a WebFragment page for the order, whose edit link reopens
 * the form preloaded with that order. A failed first load shows a retry view, and a missing login
 * or invalid fields stop submission with a toast. Every open goes through waitLoaded, because the
 * term field gets its click listener only after the term list arrives.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lorrora.android.quzufang.control.QuZuFangUrlJumpSchemer;
import com.lorrora.android.quzufang.entity.DistrictEntity;
import com.lorrora.android.quzufang.entity.RentTypeInfo;
import com.lorrora.android.quzufang.entity.SearchCommunityInfo;
import com.lorrora.android.quzufang.fagment.MonthPayFragment;
import com.lorrora.android.quzufang.fagment.SelectCityFragment;
import com.lorrora.android.quzufang.fagment.SelectDistrictFragment;
import com.lorrora.android.quzufang.fagment.WebFragment;
import com.lorrora.android.quzufang.tools.DatePickerUtil;
import com.lorrora.android.quzufang.tools.RegExpUtil;
import com.lorrora.android.quzufang.tools.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.BackendServer;
import backend.MonthPay;
import backend.Response;

@RunWith(AppTestRunner.class)
public class MonthPayTest {
    /**
     * An ID number that RegExpUtil.isIDCard accepts (see regExpRules), used wherever the form must
     * pass ID validation.
     */
    private static final String VALID_ID = "11010519491231002X";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Casts whatever view has the id to EditText; the tests also use it for the button-like
     * fields, so those views must be EditText instances for the cast to hold.
     */
    private static EditText field(Activity act, int id) {
        return (EditText) act.findViewById(id);
    }

    private static SubPageAct waitLoaded(SubPageAct act) {
        // 租期列表到了以后才挂上点击
        TestSupport.waitFor(() -> field(act, R.id.deadlineBtn).hasOnClickListeners());
        return act;
    }

    /** The home page's pay button: quzufang://month_pay?… through the jump schemer. */
    private static SubPageAct openFromPayJump() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The jump carries term 3 and the amount as query parameters; the form shows them as the
        // preselected term and the prefilled total.
        QuZuFangUrlJumpSchemer.jump(home, "quzufang://month_pay?rent_deadline=3&rent_pay=3000.0");
        // 启动记录是一个栈，取走它，后面等的才是表单自己打开的页面
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return waitLoaded(Robolectric.buildActivity(SubPageAct.class, intent).setup().get());
    }

    /**
     * Bypasses the jump schemer by putting the caller's arguments straight into the intent, then
     * waits for the term list like every other open.
     */
    private static SubPageAct open(Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubPageAct.class);
        intent.putExtras(args);
        intent.putExtra(SubPageAct.CLASS_NAME, MonthPayFragment.class.getName());
        return waitLoaded(Robolectric.buildActivity(SubPageAct.class, intent).setup().get());
    }

    /** Taps a field that opens a picker and hands the picker's result back. */
    private static Intent pick(SubPageAct act, int id, int result, Intent data) {
        // The click launches the picker for result; the recorded start is taken off the stack and
        // the given result is fed back as if the picker had returned.
        act.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(started.intent, result, data);
        // Returns the picker's intent so callers can assert which screen the field opened.
        return started.intent;
    }

    /**
     * Fills every field and asserts that each picker wrote its value back; only the ID number and
     * referrer vary between tests, so each test chooses which check should fail.
     */
    private static void fill(SubPageAct act, String idNumber, String referrer) {
        act.findViewById(R.id.calendarBtn).performClick();
        TestSupport.waitFor(() -> fragment(act).getChildFragmentManager().findFragmentByTag(DatePickerUtil.DATEPICKER_TAG) != null);
        DatePickerDialog dialog = (DatePickerDialog) fragment(act).getChildFragmentManager()
                .findFragmentByTag(DatePickerUtil.DATEPICKER_TAG);
        // Using next year keeps the picked date in the future whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        dialog.onDayOfMonthSelected(year, Calendar.MARCH, 5);
        assertEquals(year + "-03-05", field(act, R.id.calendarBtn).getText().toString());

        // 选区县时区县页存下城市
        SharedPreUtils.putString("city_code", "440300");
        // The district picker answers with result code 3, and the field shows the city and
        // district joined by a space.
        Intent area = pick(act, R.id.areaBtn, 3, new Intent().putExtra("districtEntity",
                new DistrictEntity("440305", "南山区", "440300", "深圳")));
        assertEquals(SelectCityFragment.class.getName(), area.getStringExtra(SubPageAct.CLASS_NAME));
        assertEquals("深圳 南山区", field(act, R.id.areaBtn).getText().toString());
        // The community picker answers with 200; the address field takes the community's address,
        // not its name.
        Intent cell = pick(act, R.id.cellBtn, 200, new Intent().putExtra(SelectCommunityAct.KEY_SELECTED_COMMUNITYINFO,
                new SearchCommunityInfo("翠湖苑", "南山区科苑路 88 号")));
        assertEquals(SelectCommunityAct.class.getName(), cell.getComponent().getClassName());
        assertEquals("南山区科苑路 88 号", field(act, R.id.addrEdt).getText().toString());
        field(act, R.id.nameEdt).setText("张小明");
        field(act, R.id.idEdt).setText(idNumber);
        // The company picker answers with 300 and the company name as a plain string.
        pick(act, R.id.companyEdt, 300, new Intent().putExtra(SelectCompanyAct.KEY_SELECTED_COMPANYINFO, "深圳市星河科技有限公司"));
        field(act, R.id.referrerEdt).setText(referrer);
    }

    /**
     * The form fragment sits in R.id.container; its child fragment manager holds the date picker
     * dialog.
     */
    private static Fragment fragment(SubPageAct act) {
        return act.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String title(Activity act) {
        return ((TextView) act.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /** Submits and returns the page the form opens (WebFragment in SubPageAct). */
    private static Intent submit(SubPageAct act) {
        // The page opens only after an asynchronous submit, so it is peeked until present and then
        // taken, leaving the start stack empty.
        act.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(WebFragment.class.getName(), next.getStringExtra(SubPageAct.CLASS_NAME));
        return next;
    }

    @Test
    public void payJumpToStoredOrderThenEdit() {
        // Logging in on the server side first lets the later submit go through instead of asking
        // for a login.
        TestSupport.page("http://service.rental.example/i/login", "mobile=13800000006");
        SubPageAct act = openFromPayJump();
        assertEquals(act.getString(R.string.submit_order), title(act));
        assertEquals("3000.0", field(act, R.id.totleRentEdt).getText().toString());
        String desc = ((TextView) act.findViewById(R.id.descTv)).getText().toString();
        assertTrue(desc, desc.contains("3000.00") && desc.contains("每月支付"));

        // 租期弹层（layout_pop_list）：跳转带来的 3 个月已选上，换成最后一项
        act.findViewById(R.id.deadlineBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView terms = (ListView) popup.getContentView().findViewById(R.id.list0);
        int last = terms.getAdapter().getCount() - 1;
        // Confirms that the term from the jump, 3 months, is checked before the test switches to
        // the last entry.
        RentTypeInfo checked = (RentTypeInfo) terms.getAdapter().getItem(terms.getCheckedItemPosition());
        assertEquals(3, checked.rent_deadline);
        assertEquals("季付", field(act, R.id.deadlineBtn).getText().toString());
        // Clicking the item through the adapter's view picks the last term, and the popup is
        // expected to dismiss itself.
        terms.performItemClick(terms.getAdapter().getView(last, null, terms), last, last);
        assertFalse(popup.isShowing());
        assertEquals("年付", field(act, R.id.deadlineBtn).getText().toString());

        fill(act, VALID_ID, "13900001111");
        Intent page = submit(act);
        String url = page.getStringExtra(SubPageAct.ARG0);
        // The order page URL ends in the numeric order id with refresh=1, ARG1 is true, and the
        // form finishes after a successful submit.
        assertTrue(url, url.matches("http://service\\.rental\\.example/i/monthpay/\\d+\\?refresh=1"));
        assertTrue(page.getBooleanExtra(SubPageAct.ARG1, false));
        assertTrue(act.isFinishing());

        // 订单列表链到订单页，订单页的修改链接打开表单：orderapply 带回这张订单，修改时选区县而不是城市
        String oid = url.substring(url.lastIndexOf('/') + 1, url.indexOf('?'));
        String orderPage = "http://service.rental.example/i/monthpay/" + oid;
        assertTrue(TestSupport.page("https://api.rental.example/i/order/list", null).contains("href=\"" + orderPage + "\""));
        assertTrue(TestSupport.page(orderPage, null).contains("quzufang://month_pay?order_id=" + oid));
        SubPageAct shown = WebLoginTest.webScreen(page);
        WebView web = WebLoginTest.webView(shown);
        // The web client consumes the month_pay link with the order id, finishes the web screen,
        // and starts the edit form for result.
        assertTrue(WebLoginTest.client(web).shouldOverrideUrlLoading(web, "quzufang://month_pay?order_id=" + oid));
        assertTrue(shown.isFinishing());
        SubPageAct edit = waitLoaded(Robolectric.buildActivity(SubPageAct.class,
                shadowOf(shown).getNextStartedActivityForResult().intent).setup().get());
        assertEquals(edit.getString(R.string.submit_modify), title(edit));
        assertEquals("年付", field(edit, R.id.deadlineBtn).getText().toString());
        // In edit mode the area shows the district alone, and tapping it opens
        // SelectDistrictFragment rather than SelectCityFragment.
        assertEquals("南山区", field(edit, R.id.areaBtn).getText().toString());
        assertEquals("翠湖苑", field(edit, R.id.cellBtn).getText().toString());
        assertEquals(VALID_ID, field(edit, R.id.idEdt).getText().toString());
        assertEquals("深圳市星河科技有限公司", field(edit, R.id.companyEdt).getText().toString());
        assertEquals("13900001111", field(edit, R.id.referrerEdt).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.zhimaTv).getVisibility());
        edit.findViewById(R.id.areaBtn).performClick();
        Intent area = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SelectDistrictFragment.class.getName(), area.getStringExtra(SubPageAct.CLASS_NAME));

        field(edit, R.id.addrEdt).setText("南山区科苑路 88 号 3 栋");
        // Resubmitting the edited order must return the same page URL, so an edit updates the
        // order instead of creating a new one.
        assertEquals(url, submit(edit).getStringExtra(SubPageAct.ARG0));

        // 别的用户的订单列表里没有这张订单
        TestSupport.reset();
        // The reset clears the previous login, so the order list below belongs to a different
        // user.
        TestSupport.page("http://service.rental.example/i/login", "mobile=13800000016");
        assertFalse(TestSupport.page("https://api.rental.example/i/order/list", null).contains(orderPage));
    }

    @Test
    public void submitWithoutLoginToastsAndOpensLogin() {
        // No login is made first, so submitting a complete form toasts and opens the login page
        // while the form stays open.
        SubPageAct act = openFromPayJump();
        fill(act, VALID_ID, "");
        act.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(WebFragment.class.getName(), login.getStringExtra(SubPageAct.CLASS_NAME));
        assertTrue(login.getStringExtra(SubPageAct.ARG0).matches("https://[^/]+/i/login"));
        assertFalse(act.isFinishing());
    }

    @Test
    public void refusedFirstLoadOffersARetry() {
        // The form loads this path when it opens; answering it with a 500 failure forces the
        // network error view.
        String path = BackendServer.API + "orderapply";
        BackendServer.register(path, r -> Response.fail(500, "服务繁忙"));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubPageAct.class)
                    .putExtra(SubPageAct.CLASS_NAME, MonthPayFragment.class.getName());
            SubPageAct act = Robolectric.buildActivity(SubPageAct.class, intent).setup().get();
            View retry = act.findViewById(R.id.net_error_lyt);
            TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
            // The normal handler is restored before the retry so the second load succeeds; the
            // finally block restores it again so a failed assertion cannot leave the 500 handler
            // for later tests.
            BackendServer.register(path, MonthPay::apply);
            retry.performClick();
            waitLoaded(act);
            assertEquals(View.GONE, retry.getVisibility());
        } finally {
            BackendServer.register(path, MonthPay::apply);
        }
    }

    @Test
    public void checksRunInOrderAndSendNothing() {
        Bundle args = new Bundle();
        args.putString("rent_deadline", "3");
        args.putString("rent_pay", "2000");
        SubPageAct act = open(args);
        // An empty total is the first check, so it toasts before any other field is looked at.
        field(act, R.id.totleRentEdt).setText("");
        act.findViewById(R.id.submit).performClick();
        assertEquals(act.getString(R.string.hint_totle_rent), ShadowToast.getTextOfLatestToast());

        field(act, R.id.totleRentEdt).setText("2000");
        // The ID has a wrong check digit and the referrer has five digits; the ID check fails
        // first, then the referrer check once the ID is fixed.
        fill(act, "110105194912310021", "12345");
        act.findViewById(R.id.submit).performClick();
        assertEquals(act.getString(R.string.hint_id), ShadowToast.getTextOfLatestToast());
        field(act, R.id.idEdt).setText(VALID_ID);
        act.findViewById(R.id.submit).performClick();
        assertEquals(act.getString(R.string.hint_referrer_remind), ShadowToast.getTextOfLatestToast());
        // A single-character name fails the last check; since every check failed, no page was
        // started and the form is still open.
        field(act, R.id.nameEdt).setText("张");
        act.findViewById(R.id.submit).performClick();
        assertEquals(act.getString(R.string.hint_name_), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        assertFalse(act.isFinishing());
    }

    @Test
    public void regExpRules() {
        // A lower-case x as the last ID character is accepted like the upper-case one.
        assertTrue(RegExpUtil.isIDCard(VALID_ID));
        assertTrue(RegExpUtil.isIDCard("11010519491231002x"));
        assertFalse(RegExpUtil.isIDCard("110105194912310021")); // 校验位不符
        assertFalse(RegExpUtil.isIDCard("110105194913310020")); // 13 月
        assertFalse(RegExpUtil.isIDCard("1101051949123100"));
        assertFalse(RegExpUtil.isIDCard(null));
        // Phone numbers must have exactly 11 digits, a number starting with 12 is rejected, and
        // null is rejected rather than throwing.
        assertTrue(RegExpUtil.isPhoneNo("13900001111"));
        assertFalse(RegExpUtil.isPhoneNo("12900001111"));
        assertFalse(RegExpUtil.isPhoneNo("1390000111"));
        assertFalse(RegExpUtil.isPhoneNo("139000011112"));
        assertFalse(RegExpUtil.isPhoneNo(null));
    }
}
