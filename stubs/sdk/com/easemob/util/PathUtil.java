// Stand-in for the EaseMob chat SDK 2.x (not served by any registry): where chat files are kept.
// Written from its callers.
package com.easemob.util;

import java.io.File;

import android.os.Environment;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	/** The shared pictures directory on external storage (the caller makes it). */
	public File getImagePath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}
}
