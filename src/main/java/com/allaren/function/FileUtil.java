/*
 * Returns the absolute path of the fixed video download directory, creating it and any missing
 * parents first.
 */
package com.allaren.function;

import android.content.Context;

import java.io.File;

/**
 * 本地文件目录
 */
public class FileUtil {

	/**
	 * 视频下载目录 /sdcard/allaRen（播放界面从这里读取）, 不存在时创建
	 */
	public static String setMkdir(Context context) {
		File dir = new File("/sdcard/allaRen");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
