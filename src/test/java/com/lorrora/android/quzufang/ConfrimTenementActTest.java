/*
 * Tests ConfrimTenementAct, where a tenant confirms an order: it loads the order, takes contract
 * and ID photos, emergency contacts, a start date and a period, and checks its fields in a fixed
 * order on submit. Each test opens the screen, logs in through UploadContractActTest.login and
 * opens it again so the order loads as that user. A draft under tenementCache in SharedPreUtils
 * lets a reopened screen restore unsent input, and a successful submit empties it.
 */
package com.lorrora.android.quzufang;

import static com.lorrora.android.quzufang.UploadContractActTest.count;
import static com.lorrora.android.quzufang.UploadContractActTest.login;
import static com.lorrora.android.quzufang.UploadContractActTest.shoot;
import static com.lorrora.android.quzufang.UploadContractActTest.tip;
import static com.lorrora.android.quzufang.UploadContractActTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lorrora.android.quzufang.cache.RentDatePicker;
import com.lorrora.android.quzufang.tools.SharedPreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

@RunWith(AppTestRunner.class)
public class ConfrimTenementActTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static ConfrimTenementAct open(String orderId) {
        // The order id travels as the order_id extra; setup runs the activity until it is visible.
        return Robolectric.buildActivity(ConfrimTenementAct.class, new Intent().putExtra("order_id", orderId)).setup().get();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static EditText field(Activity act, int item) {
        // Each contact row is an included layout, so the same edit text id appears once per row
        // and is looked up inside that row.
        return act.findViewById(item).findViewById(R.id.publish_home_info_edittext);
    }

    private static void contact(Activity act, String name, String mobile, String relation) {
        field(act, R.id.item_emergency_contact_name).setText(name);
        field(act, R.id.item_emergency_contact_mobile).setText(mobile);
        field(act, R.id.item_emergency_contact_relation).setText(relation);
    }

    /**
     * Mirrors the day label: a positive count gives 还有n天, zero gives 今天到期 and a negative count
     * gives 已逾期 with the days; it counts from today, so expected labels change from day to day.
     */
    private static String days(LocalDate due) {
        long n = ChronoUnit.DAYS.between(LocalDate.now(), due);
        return n > 0 ? "还有" + n + "天" : n == 0 ? "今天到期" : "已逾期" + (-n) + "天";
    }

    /** A tap on the row, then a day in the start-date picker. */
    private static void pickStart(ConfrimTenementAct act, int view, LocalDate start) {
        // The row click opens the picker as a fragment tagged RentDatePicker.DATEPICKER_TAG;
        // idling lets the fragment transaction finish before the lookup.
        act.findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) act.getSupportFragmentManager().findFragmentByTag(RentDatePicker.DATEPICKER_TAG);
        // The picker takes a zero-based month, hence minus one.
        dialog.onDayOfMonthSelected(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadThenSubmitIsStored() throws Exception {
        ConfrimTenementAct act = open("1002");
        login(act, "13800000011");
        // The back key saves the draft; the order id showing up in tenementCache proves it.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(SharedPreUtils.getString("tenementCache").contains("1002"));
        act = open("1002");
        ConfrimTenementAct loaded = act;
        // Fields fill once the order is fetched, so the test waits on the period label first.
        TestSupport.waitFor(() -> text(loaded, R.id.confrim_tenement_home_item_four_periods).length() > 0);
        assertEquals("6个月", text(act, R.id.confrim_tenement_home_item_four_periods));
        assertEquals("2600元", text(act, R.id.confrim_tenement_home_item_five_installments));
        assertEquals("从2025年04月15日开始", text(act, R.id.tv_start_tenement_date));
        // For this order the due date is three days after the start, and the day label counts from
        // today to it.
        assertEquals("2025.04.18", text(act, R.id.confrim_tenement_home_item_five_overdue_at));
        assertEquals(days(LocalDate.of(2025, 4, 18)), text(act, R.id.confrim_tenement_home_item_five_day));

        // shoot adds a photo through an upload button; the returned strings are compared with
        // url() on the reopened screen.
        String contract = shoot(act, R.id.iv_upload_item2_button, R.id.ll_upload_item2_image_container);
        String id = shoot(act, R.id.iv_upload_item3_button, R.id.ll_upload_item3_image_container);
        contact(act, "张三", "13800000012", "父子");
        // a new start date, then the period from the contract's rate keys
        pickStart(act, R.id.confrim_tenement_home_item_four_layout, LocalDate.of(2025, 4, 20));
        IntentForResult periods = shadowOf(act).getNextStartedActivityForResult();
        // Request code 10, with the data extra 3,6 listing the periods the order allows.
        assertEquals(10, periods.requestCode);
        assertEquals(RentTimeSelectionAct.class.getName(), periods.intent.getComponent().getClassName());
        assertEquals("3,6", periods.intent.getStringExtra("data"));
        // Feeds back renttime 3, which the period label shows as 3个月.
        shadowOf(act).receiveResult(periods.intent, Activity.RESULT_OK, new Intent().putExtra("renttime", "3"));
        assertEquals("3个月", text(act, R.id.confrim_tenement_home_item_four_periods));
        act.findViewById(R.id.tv_confrim_tenement_submit).performClick();
        // Submission finishes asynchronously; the success toast marks the end, after which the
        // draft must be empty.
        TestSupport.waitFor(() -> "提交成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", SharedPreUtils.getString("tenementCache"));

        // With no draft left, the reopened screen must show what was submitted: the contacts, the
        // 3-month period, the new start, a due date three days after it, one contract image and
        // the same photo urls.
        ConfrimTenementAct again = open("1002");
        TestSupport.waitFor(() -> field(again, R.id.item_emergency_contact_name).length() > 0);
        assertEquals("张三", field(again, R.id.item_emergency_contact_name).getText().toString());
        assertEquals("13800000012", field(again, R.id.item_emergency_contact_mobile).getText().toString());
        assertEquals("父子", field(again, R.id.item_emergency_contact_relation).getText().toString());
        assertEquals("3个月", text(again, R.id.confrim_tenement_home_item_four_periods));
        assertEquals("从2025年04月20日开始", text(again, R.id.tv_start_tenement_date));
        assertEquals("2025.04.23", text(again, R.id.confrim_tenement_home_item_five_overdue_at));
        assertEquals(1, count(again, R.id.ll_upload_item2_image_container));
        assertEquals(contract, url(again, R.id.ll_upload_item2_image_container, 0));
        assertEquals(id, url(again, R.id.ll_upload_item3_image_container, 0));
    }

    @Test
    public void submitChecksInOrderAndBackKeepsDraft() throws Exception {
        ConfrimTenementAct act = open("1003");
        login(act, "13800000013");
        // Reopens so the order loads as the logged-in user before submit is tried.
        act = open("1003");
        ConfrimTenementAct loaded = act;
        TestSupport.waitFor(() -> text(loaded, R.id.confrim_tenement_home_item_four_periods).length() > 0);
        // Each submit stops at the first missing or bad field and shows a tip: contract photo,
        // then ID photo, then a Chinese contact name, then a valid mobile; each step fixes one
        // problem so the next check is reached.
        act.findViewById(R.id.tv_confrim_tenement_submit).performClick();
        assertEquals("请上传合同照片", tip());
        shoot(act, R.id.iv_upload_item2_button, R.id.ll_upload_item2_image_container);
        act.findViewById(R.id.tv_confrim_tenement_submit).performClick();
        assertEquals("请上传身份证照片", tip());
        shoot(act, R.id.iv_upload_item3_button, R.id.ll_upload_item3_image_container);
        // A Latin name and a five-digit number fail two checks; the name is fixed first to reach
        // the mobile check.
        contact(act, "Tom", "12345", "父子");
        act.findViewById(R.id.tv_confrim_tenement_submit).performClick();
        assertEquals("请确保紧急联系人为中文信息", tip());
        field(act, R.id.item_emergency_contact_name).setText("张三");
        act.findViewById(R.id.tv_confrim_tenement_submit).performClick();
        assertEquals("请输入有效的联系人电话", tip());

        // The title bar's back button finishes the screen and keeps the draft, invalid input such
        // as the short mobile included.
        act.findViewById(R.id.action_bar_back).performClick();
        assertTrue(act.isFinishing());
        ConfrimTenementAct again = open("1003");
        assertEquals("张三", field(again, R.id.item_emergency_contact_name).getText().toString());
        assertEquals("12345", field(again, R.id.item_emergency_contact_mobile).getText().toString());
        // The ID photo comes back from the draft too.
        assertEquals(1, count(again, R.id.ll_upload_item3_image_container));
    }

    @Test
    public void startDateRedrawsDueDateAndDays() throws Exception {
        ConfrimTenementAct act = open("1001");
        login(act, "13800000014");
        act = open("1001");
        ConfrimTenementAct loaded = act;
        // The due date label filling in shows that the order has loaded.
        TestSupport.waitFor(() -> text(loaded, R.id.confrim_tenement_home_item_five_overdue_at).length() > 0);
        // For this order the due date is five days after the start; the picks below rely on that
        // offset.
        assertEquals("2025.03.06", text(act, R.id.confrim_tenement_home_item_five_overdue_at));

        // due date = start + overdue_at (5) days, across the month end
        pickStart(act, R.id.tv_select_date, LocalDate.of(2025, 2, 26));
        assertEquals("从2025年02月26日开始", text(act, R.id.tv_start_tenement_date));
        // Five days on from the picked start, rolled into the next month.
        assertEquals("2025.03.03", text(act, R.id.confrim_tenement_home_item_five_overdue_at));
        assertEquals(days(LocalDate.of(2025, 3, 3)), text(act, R.id.confrim_tenement_home_item_five_day));
        // days text: today, and ahead
        DateTimeFormatter due = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        LocalDate today = LocalDate.now();
        // Starting five days ago puts the due date on today, giving 今天到期.
        pickStart(act, R.id.confrim_tenement_home_item_four_layout, today.minusDays(5));
        assertEquals(today.format(due), text(act, R.id.confrim_tenement_home_item_five_overdue_at));
        assertEquals("今天到期", text(act, R.id.confrim_tenement_home_item_five_day));
        // Starting two days ahead puts the due date seven days away.
        pickStart(act, R.id.tv_select_date, today.plusDays(2));
        assertEquals("还有7天", text(act, R.id.confrim_tenement_home_item_five_day));
    }
}
