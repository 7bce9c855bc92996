/*
 * Background task that downloads one URL into app_tmp_path + eid + "." + suffix, resuming at a
 * given byte offset through an HTTP Range header. The worker loop writes 2048-byte chunks, stores
 * percent, size and total in the DownloaderUtils maps at this task's index, and posts what=1
 * progress messages to the handler. pause, continued and deleted flip volatile flags that the loop
 * reads between chunks. onPostExecute then writes the outcome to sb_exercise through
 * BeanHelper.update and posts 101 (error), 100 (finished) or 102 (deleted); after a cancel it
 * posts nothing.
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

public class DownloaderAsync extends AsyncTask<String, Integer, String> {

	private String eid;
	private String eurl;
	private Handler mHandler;
	/**
	 * Loop condition of the download, cleared by deleted(), onCancelled() and the finally block.
	 */
	private volatile boolean loading = true;
	private Context context;
	private long fileSize;
	private long compSize;
	/**
	 * Last byte index for the Range header: a 1000-byte file gives endSize 999.
	 */
	private long endSize;
	private volatile boolean iscancel = false;
	private volatile boolean isdel = false;
	private volatile boolean paused = false;
	/**
	 * Set when the size is unknown, I/O fails or the stream ends early. onPostExecute uses it to
	 * choose the error branch.
	 */
	private boolean IOE = false;
	/**
	 * Index into the DownloaderUtils lists for eid, looked up again for every chunk.
	 */
	private int position =0;

	public DownloaderAsync(Context activity, Handler handler) {
		this.context = activity;
		this.mHandler = handler;
	}

	private void initData() {
		try {
			// 获取要 下载的文件大小
			fileSize = comFunction.getUrlFileSize(eurl);
			// A size of 0 or less makes doInBackground return before opening a connection.
			IOE = fileSize <= 0;
			endSize = fileSize - 1;

			// 创建文件夹
			File fl_tmp = new File(context.getString(R.string.app_tmp_path));
			if (!fl_tmp.exists()) {
				fl_tmp.mkdir();
			}

			// 创建文件
			File fl = new File(context.getString(R.string.app_tmp_path) + eid + "." + comFunction.getSuffix(eurl));
			if (!fl.exists()) {
				fl.createNewFile();
			}
		} catch (Exception e) {
			IOE = true;
		}
	}

	@Override
	protected String doInBackground(String... params) {

		// Arguments must come in this order: id, URL and bytes already written, as a decimal
		// string.
		eid = params[0];
		eurl = params[1];
		compSize = Long.parseLong(params[2]);
		initData();
		if (IOE) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile randomAccessFile = null;
		int len = -1;
		try {
			URL url;
			url = new URL(eurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);
			conn.setConnectTimeout(Conf.NET_TIMEOUT_CONNECT);
			conn.setReadTimeout(Conf.NET_TIMEOUT_READ);
			conn.setRequestMethod("GET");
			// resume from the bytes already written
			conn.setRequestProperty("Range", "bytes=" + compSize + "-" + endSize);
			randomAccessFile = new RandomAccessFile(context.getString(R.string.app_tmp_path) + eid + "." + comFunction.getSuffix(eurl), "rw");
			// A server that ignores Range sends the whole file, so writing then starts from the beginning.
			if (compSize > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				compSize = 0;
			}
			randomAccessFile.seek(compSize);
			is = conn.getInputStream();
			byte[] buffer = new byte[2048];
			while (loading) {
				if ((len = is.read(buffer)) != -1) {
					// Looked up before the pause wait, so a chunk written after resuming uses the
					// index found before pausing.
					position =DownloaderUtils.getPosition(eid);
					// A paused task holds the chunk it already read and checks every 500 ms until
					// continued() clears the flag or the task is deleted.
					while (paused && loading) {
						Thread.sleep(500);
					}
					randomAccessFile.write(buffer, 0, len);

					compSize = compSize + len;
					// Example: 500 of 2000 bytes gives 25.
					int percent = (int) (((double) compSize / (double) fileSize) * 100);

					DownloaderUtils.percentList.get(position).put(eid, percent+"");
					DownloaderUtils.curSizeList.get(position).put(eid, compSize+"");
					DownloaderUtils.fileSizeList.get(position).put(eid, fileSize+"");
					// The final chunk breaks out before any what=1 message, so completion is
					// reported only from onPostExecute.
					if (percent >= 100) {
						break;
					}
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = position;
					// The sizes are cast to int for the message fields.
					msg.arg1 = (int)compSize;
					msg.arg2 = (int)fileSize;
					if(DownloaderUtils.downTasks.size()>0)
					mHandler.sendMessage(msg);
				}else{
					// End of stream before fileSize bytes counts as a failure, so partial progress
					// is saved.
					IOE = compSize < fileSize;
					break;
				}
			}
			is.close();
			randomAccessFile.close();
			conn.disconnect();
			 
		} catch (MalformedURLException e1) {
			Log.i("", "tag sososos=MalformedURLException");
			IOE = true;
			System.out.println("e1");
		} catch (ProtocolException e2) {
			Log.i("", "tag sososos=ProtocolException");
			IOE = true;
		} catch (IOException e3) {
			Log.i("", "tag sososos=IOException");
			IOE = true;
		} catch (InterruptedException ee) {
			Log.i("", "tag sososos=InterruptedException");
			ee.printStackTrace();
		} catch (Exception e) {
			Log.i("", "tag sososos=Exception");
			IOE = true;
		} finally {
			loading = false;
			try {
				if (is != null) {
					is.close();
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e4) {
				e4.printStackTrace();
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(String result) {
		
		// Stored as the percent when a download succeeds.
		int percent = 100;
		if(IOE){
			Message msg = Message.obtain();
			msg.what = 101;
			msg.obj=eid;
			msg.arg1 = position;
			mHandler.sendMessage(msg);
			
			DownloaderUtils.isloadingList.get(position).put(eid, "0");
			
			// When an error follows a complete write, the row is still marked finished; otherwise
			// it keeps its enabled flag and is marked unfinished.
			percent = (int) (((double) compSize / (double) fileSize) * 100);
			if (fileSize > 0 && percent >= 100) {
				BeanHelper.update(context,eid,0,1,percent,compSize,fileSize);
			}else{
				BeanHelper.update(context,eid,Integer.parseInt(DownloaderUtils.isEnabledList.get(position).get(eid).toString()),0,percent,compSize,fileSize);
			}
		}else{
			// A cancelled task neither writes to the database nor notifies the handler.
			if(!iscancel){
				Message msg = Message.obtain();
				
				if(isdel){
					msg.what=102;
				}else{
					BeanHelper.update(context,eid,0,1,percent,compSize,fileSize);
					msg.what =100;
				}
				msg.obj=eid;
				mHandler.sendMessage(msg); 
			}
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

	/**
	 * The worker holds at its next read chunk and checks every 500 ms.
	 */
	public void pause() {

		paused = true;

	}

	public void continued() {
		paused = false;
	}
	/**
	 * Stops the loop. Unless an error was flagged, onPostExecute then sends 102 without writing
	 * progress.
	 */
	public void deleted(){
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
