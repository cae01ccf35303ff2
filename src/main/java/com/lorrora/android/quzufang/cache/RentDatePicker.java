/*
 * Lets the user pick a rental start date and reacts to the choice. init must run before show,
 * because show returns at once while the dialog is still null. fill should run before a date is
 * picked, because onDateSet skips the due-date part while the contract or views are missing. The
 * start text is both output and input: onDateSet writes it, and show parses it back to reopen on
 * the same day.
 */
package com.lorrora.android.quzufang.cache;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lorrora.android.quzufang.RentTimeSelectionAct;
import com.lorrora.android.quzufang.entity.UploadContractEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 起租日期选择：选定后重画"从…开始"、还款日（起租日 + overdue_at 天）及其天数提示，
 * 再打开分期选择（RentTimeSelectionAct，请求码 10，可选项为合同的分期月数）
 */
public class RentDatePicker implements DatePickerDialog.OnDateSetListener {

	public static final String DATEPICKER_TAG = "rentdatepicker";
	public static final int REQUEST_RENT_TIME = 10;
	/**
	 * The dialog's year range runs from one year before the current year to this many years after
	 * it.
	 */
	private static final int YEAR_RANGE = 10;

	private FragmentActivity activity;
	private TextView startText;
	private DatePickerDialog dialog;

	private UploadContractEntity contract;
	private TextView overdueAtText;
	private TextView overdueDaysText;
	/**
	 * Passed as the "data" extra to RentTimeSelectionAct; when null or empty the selection screen
	 * is not opened.
	 */
	private String rateKeys;

	public RentDatePicker(FragmentActivity activity, TextView startText) {
		this.activity = activity;
		this.startText = startText;
	}

	public void init() {
		Calendar calendar = Calendar.getInstance();
		dialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
		// For a current year Y the dialog offers Y-1 through Y+10.
		dialog.setYearRange(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.YEAR) + YEAR_RANGE);
		dialog.setCloseOnSingleTapDay(true);
	}

	/**
	 * 打开时停在已显示的起租日，没有则为今天
	 */
	public void show() {
		// isAdded stops a second show while the dialog fragment is still attached, for example
		// after a double tap.
		if (dialog == null || dialog.isAdded()) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		String start = startText.getText().toString();
		// The text has the form 从yyyy年MM月dd日开始, so substring drops the one leading and two
		// trailing characters and keeps the date. The length check skips texts too short to hold
		// anything in between; a parse failure is ignored and the dialog opens on today.
		if (start.length() > 3) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
						.parse(start.substring(1, start.length() - 2)));
			} catch (Exception e) {
			}
		}
		dialog.initialize(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), false);
		dialog.show(activity.getSupportFragmentManager(), DATEPICKER_TAG);
	}

	/**
	 * 合同到达后由 ContractHandler 调用
	 */
	public void fill(UploadContractEntity contract, TextView overdueAt, TextView overdueDays, String rateKeys) {
		this.contract = contract;
		this.overdueAtText = overdueAt;
		this.overdueDaysText = overdueDays;
		this.rateKeys = rateKeys;
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Only year, month and day are replaced; the time of day stays at now, and the due-date
		// path drops it by formatting as yyyy-MM-dd.
		calendar.set(year, month, day);
		Date start = calendar.getTime();
		startText.setText("从" + new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(start) + "开始");
		// fill sets all three views together, so checking overdueAtText covers overdueDaysText as
		// well.
		if (contract != null && overdueAtText != null) {
			String dueDate = calcDueDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(start),
					contract.getOverdue_at());
			overdueAtText.setText(dueDate);
			overdueDaysText.setText(getDayText(dueDate));
		}
		if (!TextUtils.isEmpty(rateKeys)) {
			Intent intent = new Intent(activity, RentTimeSelectionAct.class);
			intent.putExtra("data", rateKeys);
			activity.startActivityForResult(intent, REQUEST_RENT_TIME);
		}
	}

	/**
	 * 还款日（yyyy.MM.dd）距今天：之后为"还有N天"，当天为"今天到期"，已过为"已逾期N天"；无法解析时为空
	 */
	public String getDayText(String dueDate) {
		try {
			Calendar due = Calendar.getInstance();
			due.setTime(new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).parse(dueDate));
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			// The due date parses to midnight and today is cut to midnight, so the difference is
			// whole days. Rounding absorbs an hour gained or lost to daylight saving. A due date
			// two days ahead gives 2 and the text 还有2天.
			long days = Math.round((due.getTimeInMillis() - today.getTimeInMillis()) / (24d * 60 * 60 * 1000));
			if (days > 0) {
				return "还有" + days + "天";
			} else if (days == 0) {
				return "今天到期";
			} else {
				return "已逾期" + (-days) + "天";
			}
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 起租日（yyyy-MM-dd）加 days 天，得还款日 yyyy.MM.dd；任一项无法解析时为空
	 */
	public String calcDueDate(String start, String days) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(start));
			// overdue_at is a day count held as text. trim tolerates surrounding spaces; a null or
			// non-numeric value falls into the catch and yields an empty string. Calendar rolls
			// the month over, so the 30th of a 31-day month plus 3 lands on the 2nd of the next
			// month.
			calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days.trim()));
			return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(calendar.getTime());
		} catch (Exception e) {
			return "";
		}
	}
}
