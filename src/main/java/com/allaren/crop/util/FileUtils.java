/*
 * Recursively deletes a file or a whole directory tree and reports only whether the top-level
 * delete succeeded.
 */
package com.allaren.crop.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	// 删除文件或整个目录
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}
}
