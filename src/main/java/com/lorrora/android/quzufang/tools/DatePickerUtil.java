/*
 * Shows a year-month-day picker dialog that starts from the date in a TextView's yyyy-MM-dd text,
 * then writes the chosen date back into that view in the same format. One Calendar, captured by
 * the listener, carries the start date into the dialog and then receives the picked date.
 */
package com.lorrora.android.quzufang.tools;

import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerUtil {

	public static final String DATEPICKER_TAG = "datepicker";
	private static final int YEAR_RANGE = 10;

	/**
	 * 年月日选择器
	 * 
	 * @param manager
	 *            fragment manager
	 * @param text
	 *            当前值，并显示选中的日期 （yyyy-MM-dd）
	 */

	public static void showPickerDialog(FragmentManager manager,
			final TextView text) {
		// The same formatter parses the start text and formats the result, so both directions use
		// yyyy-MM-dd whatever the device locale.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		final Calendar calendar = Calendar.getInstance();
		// This is read before any parsing, so the selectable years always start at the current
		// year even when the text holds another date; for example, current year Y gives Y..Y+10.
		final int rangeStart = calendar.get(Calendar.YEAR);
		if (text != null && text.getText() != null
				&& text.getText().toString().trim().length() > 0) {
			try {
				// A parse failure only prints the stack trace and leaves the calendar at now, so
				// the dialog opens on today.
				long time = (sdf.parse(text.getText().toString().trim())).getTime();
				calendar.setTimeInMillis(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePickerDialog dialog,
							int year, int month, int day) {
						// The month is 0-based, as in Calendar, which matches the value passed to
						// newInstance below.
						calendar.set(year, month, day);
						text.setText(sdf.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), true);
		datePickerDialog.setYearRange(rangeStart, rangeStart + YEAR_RANGE);
		datePickerDialog.setCloseOnSingleTapDay(true);
		datePickerDialog.show(manager, DATEPICKER_TAG);
	}

}
