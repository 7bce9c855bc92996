/*
 * Builds and shows a DatePickerDialog that cannot go past the current time: dateTimePicKDialog
 * fills a Calendar from the first readable source, and the listener formats the picked date back
 * into the same EditText.
 */
package com.allaren.wgt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：选定的日期以 "yyyy-MM-dd" 写入 EditText。
 * 初始日期依次取 initDateTime、EditText 的文字（都须为 yyyy-MM-dd），否则为今天。
 */
public class DateTimePickDialogUtil {

	private static final String FORMAT = "yyyy-MM-dd";

	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public DatePickerDialog dateTimePicKDialog(final EditText inputDate) {
		// Starts as now; a failed parse leaves it unchanged, so today is the fallback.
		Calendar calendar = Calendar.getInstance();
		if (!parse(initDateTime, calendar)) {
			// Only reached when initDateTime is missing or unreadable; its result is not checked
			// because a failure already leaves today.
			parse(inputDate.getText().toString(), calendar);
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				// The picker's month is zero-based like Calendar.set, so no adjustment is needed;
				// the time of day stays the current one but is not formatted.
				c.set(year, month, dayOfMonth);
				inputDate.setText(new SimpleDateFormat(FORMAT, Locale.US).format(c.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		//生日不能晚于今天
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		dialog.show();
		return dialog;
	}

	private static boolean parse(String text, Calendar calendar) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.US);
		// Strict parsing rejects an impossible day such as the 30th of February instead of rolling
		// it over into March.
		sdf.setLenient(false);
		try {
			// DateFormat.parse reads a leading date and ignores trailing text, so a date followed
			// by a time still parses.
			calendar.setTime(sdf.parse(text.trim()));
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
