/*
 * Streams a URL into a local file on its own thread, while other threads poll its progress and
 * control it. Pause and resume go through this object's monitor: after each chunk the loop blocks
 * in waitWhilePaused until it is resumed or closed. Closing or any exception deletes the partial
 * file. Only an exception sets failed, and finished is set once the streams are closed.
 */
package com.allaren.function;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载一个文件到本地; 可暂停, 继续, 关闭. 出错时删除不完整的文件, 算作结束并记为失败
 */
public class FileDownloadThread extends Thread {

	private final URL url;
	private final File file;
	private volatile int downloadSize = 0;
	private volatile boolean finished = false;
	private volatile boolean failed = false;
	/**
	 * isPause is touched only inside synchronized methods, so it needs no volatile.
	 */
	private boolean isPause = false;
	private volatile boolean isClose = false;

	public FileDownloadThread(URL url, File file) {
		this.url = url;
		this.file = file;
	}

	@Override
	public void run() {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			in = url.openStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// closeThread takes effect at the next chunk boundary, after the current read returns.
			while (!isClose && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadSize += len;
				waitWhilePaused();
			}
			// A closed download is reported as finished but not failed, and its file is removed.
			if (isClose) {
				file.delete();
			}
		} catch (Exception e) {
			Log.e("FileDownloadThread", "download " + url + " failed: " + e);
			file.delete();
			failed = true;
		} finally {
			close(in);
			close(out);
			finished = true;
		}
	}

	private synchronized void waitWhilePaused() throws InterruptedException {
		while (isPause && !isClose) {
			wait();
		}
	}

	public synchronized void onThreadPause() {
		isPause = true;
	}

	public synchronized void onThreadResume() {
		isPause = false;
		notifyAll();
	}

	public synchronized void closeThread() {
		isClose = true;
		notifyAll();
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isFailed() {
		return failed;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
