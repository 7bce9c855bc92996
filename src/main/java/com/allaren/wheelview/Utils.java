package com.allaren.wheelview;

import android.content.Context;

/**
 * 文字与 \\uXXXX 转义之间的转换, 及屏幕宽度
 */
public class Utils {

	public Utils() {
	}

	/**
	 * 把文中的 \\uXXXX 还原为字符, 其他文字保持原样
	 */
	public static String decodeUnicode(String text) {
		if (text == null) {
			// Null input yields an empty string.
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2)) {
				sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * 每个字符都写成 \\uXXXX
	 */
	public static String string2Unicode(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(String.format("\\u%04x", (int) text.charAt(i)));
		}
		return sb.toString();
	}

	// 屏幕宽度(像素)
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Reads text[start..start+3], so the caller must check that range exists first.
	 */
	private static boolean isHex(String text, int start) {
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(text.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
