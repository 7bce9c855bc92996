// Stand-in for the EaseUI 2.x chat UI kit (not served by any registry): its helper methods.
// Written from its callers.
package com.easemob.easeui.utils;

import android.os.Environment;

public class EaseCommonUtils {
	/** Whether external storage is mounted and writable. */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
