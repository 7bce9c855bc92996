/*
 * Builds and shows a 24-hour TimePickerDialog: dateTimePicKDialog tries each start-time source in
 * turn through parse, and the listener writes the chosen time back into the given EditText.
 */
package com.allaren.wgt;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择对话框（24 小时制）：选定的时间以 "HH:mm" 写入 EditText。
 * 初始时间依次取 dateTimePicKDialog 的 initTime、构造时的 initTime（都须以 HH:mm 开头），否则为现在。
 */
public class DateTimeDialogUtil {

	private Activity activity;
	private String initTime;

	public DateTimeDialogUtil(Activity activity, String initTime) {
		this.activity = activity;
		this.initTime = initTime;
	}

	public TimePickerDialog dateTimePicKDialog(final EditText inputTime, String initTime) {
		Calendar now = Calendar.getInstance();
		// parse returns null for anything it cannot read, which moves on to the next source.
		int[] hm = parse(initTime);
		if (hm == null) {
			hm = parse(this.initTime);
		}
		if (hm == null) {
			hm = new int[]{now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)};
		}
		TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Locale.US keeps the digits ASCII whatever the device locale; %02d pads, so 7 and
				// 5 give "07:05".
				inputTime.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
			}
		}, hm[0], hm[1], true);
		dialog.show();
		return dialog;
	}

	private static int[] parse(String text) {
		// The pattern accepts one or two hour digits, a colon, two minute digits and any tail, so
		// "7:05" and "07:05:30" both pass.
		if (text == null || !text.trim().matches("\\d{1,2}:\\d{2}.*")) {
			return null;
		}
		String[] parts = text.trim().split(":");
		int h = Integer.parseInt(parts[0]);
		// Only the first two characters of the part after the first colon are read, so "07:05 am"
		// gives the minute 5 and the tail is dropped.
		int m = Integer.parseInt(parts[1].substring(0, 2));
		// Out-of-range values such as "25:00" are rejected rather than wrapped, so the next source
		// is used.
		if (h > 23 || m > 59) {
			return null;
		}
		return new int[]{h, m};
	}
}
