/*
 * Wraps one private SharedPreferences file for the app: the constructor opens it once, each
 * updateSp overload writes one typed value per call, and setLocalLanguage reads the stored
 * defaultLanguage to switch the locale of both the given context's resources and the
 * application's.
 */
package com.allaren.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 应用的偏好设置(一个文件 "sandbag"), 每次写入立即提交
 */
public class sPreferences {

	private static final String NAME = "sandbag";
	/**
	 * Kept so that setLocalLanguage can reach both this context's resources and the application
	 * context's.
	 */
	private final Context context;
	private final SharedPreferences sp;

	public sPreferences(Context context) {
		this.context = context;
		this.sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public void updateSp(String key, String value) {
		// commit() writes synchronously on the calling thread and returns only after the disk
		// write, unlike apply().
		sp.edit().putString(key, value).commit();
	}

	// EditText.getText() 之类直接存为文字
	public void updateSp(String key, CharSequence value) {
		// A null CharSequence is stored as a null string rather than the text "null" that
		// String.valueOf would give.
		updateSp(key, value == null ? null : value.toString());
	}

	public void updateSp(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void updateSp(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public void updateSp(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	/**
	 * 按 defaultLanguage ("zh"/"en") 设置界面语言, 未设置时不变
	 */
	public void setLocalLanguage() {
		// A missing key yields the empty default, which matches neither branch and returns early,
		// leaving the current locale.
		String lang = sp.getString("defaultLanguage", "");
		Locale locale;
		if ("zh".equals(lang)) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if ("en".equals(lang)) {
			locale = Locale.ENGLISH;
		} else {
			return;
		}
		// Both are updated because the activity context and the application context can hold
		// separate Resources objects; updating only one would leave text loaded through the other
		// in the old language.
		apply(context.getResources(), locale);
		apply(context.getApplicationContext().getResources(), locale);
	}

	private static void apply(Resources res, Locale locale) {
		Configuration config = res.getConfiguration();
		// The Configuration from getConfiguration is changed in place, then handed to
		// updateConfiguration with the current display metrics so the resources reload for the new
		// locale.
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
