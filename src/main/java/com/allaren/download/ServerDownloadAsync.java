/*
 * Downloads a URL into a temporary file named from the id and the URL suffix, resuming at a given
 * byte offset through an HTTP Range request. The params are the id, the URL, the bytes already
 * completed and the list position. The background loop reads 2 KB chunks, waits while paused and
 * stops once loading is cleared, sending progress messages to the handler. onPostExecute then
 * sends a result code and records the final state through BeanHelper.update.
 */
package com.allaren.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allaren.function.comFunction;
import com.allaren.main.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ServerDownloadAsync extends AsyncTask<String, Integer, String> {


	private Context context;
	private String eid;
	private String eurl;
	private long compSize;
	private long fileSize;
	private long endSize;
	/**
	 * These flags are volatile because other threads set them while the download loop polls them.
	 */
	private volatile boolean loading = true;
	private volatile boolean iscancel = false;
	private volatile boolean isdel = false;
	private Handler mHandler;
	private volatile boolean paused = false;
	/**
	 * Set when the download fails or ends short of the full size, and checked by onPostExecute.
	 */
	private boolean IOE = false;
	private int position = 0;

	public ServerDownloadAsync(Context context, Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
	}
	/**
	 * A size of zero or less counts as a failure. endSize is the last byte index for the inclusive
	 * range, so a 1000-byte file gives 999.
	 */
	private void initData() {
			try {
				fileSize = comFunction.getUrlFileSize(eurl);
				IOE = fileSize <= 0;
				endSize = fileSize - 1;
				File fl_tmp = new File(context.getString(R.string.app_tmp_path));
				if (!fl_tmp.exists()) {
					fl_tmp.mkdir();
				}
				File fl = new File(context.getString(R.string.app_tmp_path) + eid + "."
						+ comFunction.getSuffix(eurl));
				if (!fl.exists()) {
					fl.createNewFile();
				}
			} catch (Exception e) {
				IOE = true;
		
			}
	}

	@Override
	protected String doInBackground(String... params) {
		eid = params[0];
		eurl = params[1];
		compSize = Long.parseLong(params[2]);
		position = Integer.parseInt(params[3]) ;
		// 先获取视频流到本地的特定文件夹
		initData();
		if (IOE) {
			return null;
		}
		URL url;
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		InputStream is = null;
		try {
			url = new URL(eurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
			conn.setConnectTimeout(5000); // 设置连接超时为5s
			conn.setReadTimeout(Conf.NET_TIMEOUT_READ);
			conn.setRequestMethod("GET");
			// For example, 400 bytes done of 1000 gives "bytes=400-999".
			String prop = "bytes=" + compSize + "-" + endSize;
			conn.setRequestProperty("Range", prop);
			raf = new RandomAccessFile(context.getString(R.string.app_tmp_path) + eid + "."
					+ comFunction.getSuffix(eurl), "rw");
			// A server that ignores Range sends the whole file, so writing then starts from the beginning.
			if (compSize > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				compSize = 0;
			}
			// Seeking to the resume offset makes each chunk land at its own position in the file.
			raf.seek(compSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[2048];
			int length;
			while (loading && (length = is.read(buffer)) != -1) {
				// Pausing waits in 500 ms sleeps. deleted() clears loading, which ends both this
				// wait and the outer loop.
				while (paused && loading) {
					Thread.sleep(500);
				}
				raf.write(buffer, 0, length);
				compSize = compSize + length;
				// 500 of 1000 bytes gives 50. Reaching 100 breaks out before sending a progress
				// message, so completion is reported only by onPostExecute.
				int b = (int) (compSize / (double) fileSize * 100);
				if (b >= 100) {
					break;
				}
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = position;
				msg.arg1 = (int) compSize;
				msg.arg2 = (int) fileSize;
				mHandler.sendMessage(msg);
			}
			// A stream that ends early while loading is still true counts as a failure. A stop
			// through deleted() leaves loading false here, so that run counts as a success.
			IOE = loading && compSize < fileSize;
			is.close();
			raf.close();
			conn.disconnect();
		} catch (MalformedURLException e1) {
			Log.i("", "tag sososos=MalformedURLException");
			IOE = true;

			System.out.println("e1");
		} catch (ProtocolException e1) {
			Log.i("", "tag sososos=ProtocolException");
			IOE = true;

		} catch (IOException e1) {
			Log.i("", "tag sososos=IOException");
			IOE = true;
		} catch (InterruptedException e) {
			Log.i("", "tag sososos=InterruptedException");
			IOE = true;

			e.printStackTrace();
		} catch (Exception e) {
			Log.i("", "tag sososos=Exception");
			IOE = true;

		} finally {
			// loading is cleared on every exit path, including after exceptions.
			loading = false;
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(String result) {
		// On failure it reports code 101 with the byte counts. If the percent still reached 100,
		// it stores the same 0/1 flags as a completed download, and otherwise 1/0. The fileSize
		// check keeps a zero size out of that case.
		if (IOE) {
			Message msg = Message.obtain();
			msg.what = 101;
			msg.obj = position;
			msg.arg1 = (int)compSize;
			msg.arg2 = (int)fileSize;
			mHandler.sendMessage(msg);
			int curPercent = (int) (compSize / (double) fileSize * 100);
			if (fileSize > 0 && curPercent >= 100) {
				BeanHelper.update(context, eid, 0, 1, curPercent, compSize, fileSize);
			} else {
				BeanHelper.update(context, eid, 1, 0, curPercent, compSize, fileSize);
			}
		} else if (!iscancel) {
			Message msg = Message.obtain();
			// A run ended by deleted() reports 102 and does not store completion.
			if (isdel) {
				msg.what = 102;
			} else {
				BeanHelper.update(context, eid, 0, 1, 100, compSize, fileSize);
				msg.what = 100;
				msg.obj = position;
			}
			// obj carries the id for both codes 100 and 102.
			msg.obj = eid;
			mHandler.sendMessage(msg);

		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void pause() {
		paused = true;
	}

	public void continued() {
		paused = false;
	}

	public void deleted() {
		loading = false;
		isdel = true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCancelled() {
		Log.d("debug", "onCancelled");
		loading = false;
		iscancel = true;
		super.onCancelled();
	}

	public boolean isPaused() {
		return paused;
	}

}
